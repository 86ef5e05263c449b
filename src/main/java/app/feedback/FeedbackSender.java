package app.feedback;

import android.content.Context;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import de.alratia.osmlocator.base.R;

/**
 * Sends a report by e-mail over SMTP, from the host, port and sender that the string resources
 * name.
 */
public final class FeedbackSender {
    public final Context context;

    public FeedbackSender(Context context) {
        this.context = context;
    }

    // true once the server took the message; a refusal throws
    public boolean send(String to, String subject, String body) throws MessagingException {
        Properties properties = new Properties();
        properties.put("mail.smtp.host", context.getString(R.string.smtp_host));
        properties.put("mail.smtp.port", context.getString(R.string.smtp_port));
        properties.put("mail.smtp.connectiontimeout", "15000");
        properties.put("mail.smtp.timeout", "15000");
        MimeMessage message = new MimeMessage(Session.getInstance(properties));
        message.setFrom(new InternetAddress(context.getString(R.string.smtp_sender)));
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
        message.setSubject(subject, "UTF-8");
        message.setText(body, "UTF-8");
        Transport.send(message);
        return true;
    }
}

/*
 * Stand-in for Google Play Billing (the Play Store is absent here): the token of a purchase to acknowledge.
 */
package params;

public final class TokenHolder {
    public final int kind;
    public String token;

    public TokenHolder(int kind) {
        this.kind = kind;
    }
}

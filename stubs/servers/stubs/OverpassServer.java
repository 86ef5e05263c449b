/*
 * Stand-in for the Overpass API servers and the icon-config download (the app's real servers
 * can't be reached here). It serves 127.0.0.1:18080, the address of stubs/res's overlay:
 * /overpassN/interpreter?data=QUERY answers the query that AppUtils.buildOverpassQuery builds
 * from the OSM XML file stubs/data/osm-data.osm, and /icons/NAME serves stubs/data/NAME.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

public final class OverpassServer {
    private static final Pattern STATEMENT = Pattern.compile("(node|way|relation)((?:\\[[^\\]]*\\])*)\\(around:([-\\d.]+),([-\\d.]+),([-\\d.]+)\\);");
    private static final Pattern FILTER = Pattern.compile("\\[\"?([^\\]=~\"]+)\"?(?:(=|~)\"?([^\\]\"]*)\"?)?\\]");
    // The servers that answer with an error, by number: a test's own call sets them
    public static final Set<Integer> failing = new HashSet<>();
    private final File dataFolder;
    private final Map<String, Element> nodes = new LinkedHashMap<>();
    private final Map<String, Element> ways = new LinkedHashMap<>();
    private final Map<String, Element> relations = new LinkedHashMap<>();
    private HttpServer server;

    public OverpassServer(File dataFolder) throws Exception {
        this.dataFolder = dataFolder;
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(dataFolder, "osm-data.osm"));
        index(document, "node", nodes);
        index(document, "way", ways);
        index(document, "relation", relations);
    }

    private static void index(Document document, String type, Map<String, Element> into) {
        NodeList list = document.getElementsByTagName(type);
        for (int i = 0; i < list.getLength(); i++) {
            Element element = (Element) list.item(i);
            into.put(element.getAttribute("id"), element);
        }
    }

    public OverpassServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        int status = 200;
        // Paths /overpass0 to /overpass9 are answered like the Overpass interpreter unless their
        // number is in failing, which gives status 504; any other path that is not a file under
        // /icons/ gives 404.
        Matcher overpass = Pattern.compile("/overpass(\\d)/interpreter").matcher(path);
        if (overpass.matches() && !failing.contains(Integer.parseInt(overpass.group(1)))) {
            String query = exchange.getRequestURI().getRawQuery();
            body = answer(URLDecoder.decode(query.substring(query.indexOf("data=") + 5), "UTF-8")).getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/icons/") && new File(dataFolder, path.substring(7)).isFile()) {
            body = Files.readAllBytes(new File(dataFolder, path.substring(7)).toPath());
        } else {
            status = overpass.matches() ? 504 : 404;
            body = "The server is not available.".getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // The elements that the query's statements select, with the nodes of the selected ways
    public String answer(String query) {
        Set<String> nodeIds = new HashSet<>();
        Set<String> wayIds = new HashSet<>();
        Set<String> relationIds = new HashSet<>();
        // Only statements of the form type[filters](around:radius,lat,lon); are read, and each
        // adds its matches to a union; any other statement or setting in the query is skipped,
        // unlike the Overpass API, which runs the whole query language.
        Matcher statement = STATEMENT.matcher(query);
        while (statement.find()) {
            String type = statement.group(1);
            double radius = Double.parseDouble(statement.group(3));
            double lat = Double.parseDouble(statement.group(4));
            double lon = Double.parseDouble(statement.group(5));
            Map<String, Element> elements = type.equals("node") ? nodes : type.equals("way") ? ways : relations;
            for (Element element : elements.values()) {
                double[] center = center(element);
                // A way or relation is measured from the centre of its bounding box, whereas
                // Overpass's around matches it when any part lies within the radius; an element
                // with no position is never selected.
                if (center != null && matches(element, statement.group(2)) && distance(lat, lon, center[0], center[1]) <= radius) {
                    (type.equals("node") ? nodeIds : type.equals("way") ? wayIds : relationIds).add(element.getAttribute("id"));
                }
            }
        }
        // The nodes of each selected way are always added, without the query asking for them by
        // recursion as Overpass needs.
        for (String wayId : wayIds) {
            nodeIds.addAll(refs(ways.get(wayId)));
        }
        boolean body = query.contains("out body");
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<osm version=\"0.6\" generator=\"Overpass API stand-in\">\n");
        for (Element node : nodes.values()) {
            if (nodeIds.contains(node.getAttribute("id"))) {
                xml.append("  <node id=\"").append(node.getAttribute("id")).append("\" lat=\"").append(node.getAttribute("lat"))
                        .append("\" lon=\"").append(node.getAttribute("lon")).append("\">\n");
                appendChildren(xml, node, "tag");
                xml.append("  </node>\n");
            }
        }
        for (Map.Entry<String, Element> way : ways.entrySet()) {
            if (wayIds.contains(way.getKey())) {
                double[] center = center(way.getValue());
                // Every way gets a center element here, while the Overpass API adds one only for
                // out center.
                xml.append("  <way id=\"").append(way.getKey()).append("\">\n    <center lat=\"").append(center[0])
                        .append("\" lon=\"").append(center[1]).append("\"/>\n");
                if (body) {
                    appendChildren(xml, way.getValue(), "nd");
                }
                appendChildren(xml, way.getValue(), "tag");
                xml.append("  </way>\n");
            }
        }
        for (Map.Entry<String, Element> relation : relations.entrySet()) {
            if (relationIds.contains(relation.getKey())) {
                xml.append("  <relation id=\"").append(relation.getKey()).append("\">\n");
                if (body) {
                    appendChildren(xml, relation.getValue(), "member");
                }
                appendChildren(xml, relation.getValue(), "tag");
                xml.append("  </relation>\n");
            }
        }
        return xml.append("</osm>\n").toString();
    }

    private static void appendChildren(StringBuilder xml, Element element, String name) {
        NodeList children = element.getElementsByTagName(name);
        for (int i = 0; i < children.getLength(); i++) {
            Element child = (Element) children.item(i);
            xml.append("    <").append(name);
            for (int a = 0; a < child.getAttributes().getLength(); a++) {
                org.w3c.dom.Node attribute = child.getAttributes().item(a);
                xml.append(' ').append(attribute.getNodeName()).append("=\"").append(escape(attribute.getNodeValue())).append('"');
            }
            xml.append("/>\n");
        }
    }

    private static String escape(String value) {
        return value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }

    private static List<String> refs(Element way) {
        List<String> refs = new ArrayList<>();
        NodeList nds = way.getElementsByTagName("nd");
        for (int i = 0; i < nds.getLength(); i++) {
            refs.add(((Element) nds.item(i)).getAttribute("ref"));
        }
        return refs;
    }

    // A node's position; the centre of the bounding box of a way's nodes or a relation's members
    private double[] center(Element element) {
        if (element.getTagName().equals("node")) {
            return new double[]{Double.parseDouble(element.getAttribute("lat")), Double.parseDouble(element.getAttribute("lon"))};
        }
        List<double[]> points = new ArrayList<>();
        if (element.getTagName().equals("way")) {
            for (String ref : refs(element)) {
                points.add(center(nodes.get(ref)));
            }
        } else {
            NodeList members = element.getElementsByTagName("member");
            for (int i = 0; i < members.getLength(); i++) {
                Element member = (Element) members.item(i);
                Element target = (member.getAttribute("type").equals("node") ? nodes : ways).get(member.getAttribute("ref"));
                if (target != null) {
                    points.add(center(target));
                }
            }
        }
        if (points.isEmpty()) {
            return null;
        }
        double south = 90, north = -90, west = 180, east = -180;
        for (double[] point : points) {
            south = Math.min(south, point[0]);
            north = Math.max(north, point[0]);
            west = Math.min(west, point[1]);
            east = Math.max(east, point[1]);
        }
        return new double[]{(south + north) / 2, (west + east) / 2};
    }

    // Each filter of the statement: [key] any value, [key=value] that value, [key~"regex"] a match
    private static boolean matches(Element element, String filters) {
        Map<String, String> tags = new LinkedHashMap<>();
        NodeList list = element.getElementsByTagName("tag");
        for (int i = 0; i < list.getLength(); i++) {
            Element tag = (Element) list.item(i);
            tags.put(tag.getAttribute("k"), tag.getAttribute("v"));
        }
        Matcher filter = FILTER.matcher(filters);
        while (filter.find()) {
            String value = tags.get(filter.group(1));
            // Only [key], [key=value] and [key~regex] are understood, and values are compared
            // case-sensitively.
            if (value == null || "=".equals(filter.group(2)) && !value.equals(filter.group(3))
                    || "~".equals(filter.group(2)) && !Pattern.compile(filter.group(3)).matcher(value).find()) {
                return false;
            }
        }
        return true;
    }

    // Metres between two points on a sphere of the earth's mean radius
    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371009.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}

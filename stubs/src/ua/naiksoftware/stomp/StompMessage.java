// Stands in for the STOMP library's StompMessage: one STOMP 1.2 frame (command, headers, body), written and parsed.
package ua.naiksoftware.stomp;

import java.util.LinkedHashMap;
import java.util.Map;

public class StompMessage {

    private final String command;
    private final Map<String, String> headers;
    private final String payload;

    public StompMessage(String command, Map<String, String> headers, String payload) {
        this.command = command;
        this.headers = headers;
        this.payload = payload;
    }

    public String getStompCommand() {
        return command;
    }

    public String findHeader(String key) {
        return headers.get(key);
    }

    public String getPayload() {
        return payload;
    }

    /** The frame as sent: CONNECT headers are not escaped, every other frame's are (STOMP 1.2). */
    public String compile() {
        boolean escape = !"CONNECT".equals(command);
        StringBuilder frame = new StringBuilder(command).append('\n');
        for (Map.Entry<String, String> header : headers.entrySet()) {
            frame.append(escape ? escape(header.getKey()) : header.getKey()).append(':')
                    .append(escape ? escape(header.getValue()) : header.getValue()).append('\n');
        }
        frame.append('\n');
        if (payload != null) frame.append(payload);
        return frame.append('\0').toString();
    }

    /** Parses one frame (without its NUL); null for a heart-beat (an empty frame). */
    public static StompMessage from(String frame) {
        frame = frame.replaceFirst("^[\r\n]+", "");
        if (frame.isEmpty()) return null;
        int headerEnd = frame.indexOf("\n\n");
        int bodyStart = headerEnd + 2;
        int crlfEnd = frame.indexOf("\r\n\r\n");
        if (crlfEnd >= 0 && (headerEnd < 0 || crlfEnd < headerEnd)) {
            headerEnd = crlfEnd;
            bodyStart = crlfEnd + 4;
        }
        if (headerEnd < 0) {
            headerEnd = frame.length();
            bodyStart = frame.length();
        }
        String[] lines = frame.substring(0, headerEnd).split("\r?\n");
        String command = lines[0];
        boolean unescape = !"CONNECTED".equals(command);
        Map<String, String> headers = new LinkedHashMap<>();
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon < 0) continue;
            String key = lines[i].substring(0, colon);
            String value = lines[i].substring(colon + 1);
            // The first of repeated headers counts.
            if (unescape) key = unescape(key);
            if (!headers.containsKey(key)) headers.put(key, unescape ? unescape(value) : value);
        }
        return new StompMessage(command, headers, frame.substring(bodyStart));
    }

    private static String escape(String s) {
        return s.replace("\\", "\\\\").replace("\r", "\\r").replace("\n", "\\n").replace(":", "\\c");
    }

    private static String unescape(String s) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                char n = s.charAt(++i);
                out.append(n == 'r' ? '\r' : n == 'n' ? '\n' : n == 'c' ? ':' : n);
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }
}

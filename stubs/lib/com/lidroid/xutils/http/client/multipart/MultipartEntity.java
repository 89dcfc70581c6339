/*
 * Replacement of the xutils library (com.lidroid.xutils), for running under Robolectric: a small
 * working version written from the app's callers.
 * A multipart/form-data body: the parts in the order they were added. The callers add files;
 * RequestParams also adds its text fields with addPart(String, String) when it sends files.
 */
package com.lidroid.xutils.http.client.multipart;

import com.lidroid.xutils.http.client.multipart.content.FileBody;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MultipartEntity {

    private static final byte[] CRLF = {'\r', '\n'};

    /** One part: a text field (text set) or a file (file set). */
    private static final class Part {
        final String name;
        final String text;
        final FileBody file;

        Part(String name, String text, FileBody file) {
            this.name = name;
            this.text = text;
            this.file = file;
        }

        byte[] header() {
            StringBuilder header = new StringBuilder("Content-Disposition: form-data; name=\"")
                    .append(quote(name)).append('"');
            if (file != null) {
                header.append("; filename=\"").append(quote(file.getFilename())).append("\"\r\n")
                        .append("Content-Type: ").append(file.getMimeType());
            }
            header.append("\r\n\r\n");
            return header.toString().getBytes(StandardCharsets.UTF_8);
        }

        long contentLength() {
            return file != null ? file.getContentLength() : text.getBytes(StandardCharsets.UTF_8).length;
        }

        void writeContent(OutputStream out) throws IOException {
            if (file != null) {
                file.writeTo(out);
            } else {
                out.write(text.getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private final String boundary = "----xutils" + UUID.randomUUID().toString().replace("-", "");
    private final List<Part> parts = new ArrayList<>();

    public MultipartEntity() {
    }

    public void addPart(String name, FileBody body) {
        parts.add(new Part(name, null, body));
    }

    /**
     * Takes plain text, where xutils' addPart takes a ContentBody such as StringBody.
     */
    public void addPart(String name, String text) {
        parts.add(new Part(name, text, null));
    }

    public String getContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    /** The exact number of bytes writeTo writes. */
    public long getContentLength() {
        long length = 0;
        for (Part part : parts) {
            length += delimiter().length + part.header().length + part.contentLength() + CRLF.length;
        }
        return length + closeDelimiter().length;
    }

    public void writeTo(OutputStream out) throws IOException {
        for (Part part : parts) {
            out.write(delimiter());
            out.write(part.header());
            part.writeContent(out);
            out.write(CRLF);
        }
        out.write(closeDelimiter());
        out.flush();
    }

    private byte[] delimiter() {
        return ("--" + boundary + "\r\n").getBytes(StandardCharsets.UTF_8);
    }

    private byte[] closeDelimiter() {
        return ("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
    }

    private static String quote(String value) {
        return value.replace("\"", "%22").replace("\r", "%0D").replace("\n", "%0A");
    }
}

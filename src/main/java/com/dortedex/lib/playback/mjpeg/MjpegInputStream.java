package com.dortedex.lib.playback.mjpeg;

import com.dortedex.lib.data.Size;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the JPEG frames of a multipart MJPEG response, one part at a time. Each part starts with
 * headers (Content-Type, Content-Length) that end with an empty line; the boundary lines between
 * the parts are skipped.
 */
public class MjpegInputStream extends DataInputStream {
    private static final String CONTENT_LENGTH = "content-length";

    /**
     * A JPEG frame is never larger than the raw RGB image of the requested resolution, so a part
     * that grows past it is broken.
     */
    private final int maxFrameLength;

    public MjpegInputStream(InputStream in, Size resolution) {
        super(new BufferedInputStream(in));
        maxFrameLength = resolution.getWidth() * resolution.getHeight() * 3;
    }

    /**
     * Returns the JPEG bytes of the next frame. Without a Content-Length header the frame ends
     * at the JPEG end marker FFD9.
     *
     * @throws EOFException when the stream has ended.
     */
    public byte[] readFrame() throws IOException {
        int contentLength = -1;
        boolean hasHeaders = false;
        String line;
        // Boundary and empty lines before the headers are skipped; the first empty line after
        // them starts the frame.
        while (!(line = readHeaderLine()).isEmpty() || !hasHeaders) {
            int colon = line.indexOf(':');
            if (colon < 0) {
                continue;
            }
            hasHeaders = true;
            if (line.substring(0, colon).trim().equalsIgnoreCase(CONTENT_LENGTH)) {
                try {
                    contentLength = Integer.parseInt(line.substring(colon + 1).trim());
                } catch (NumberFormatException e) {
                    contentLength = -1;
                }
            }
        }
        if (contentLength > maxFrameLength) {
            throw new IOException("Frame of " + contentLength + " bytes is too large");
        }
        if (contentLength >= 0) {
            byte[] frame = new byte[contentLength];
            readFully(frame);
            return frame;
        }
        return readUntilEndMarker();
    }

    private byte[] readUntilEndMarker() throws IOException {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        int previous = -1;
        while (true) {
            int current = read();
            if (current < 0) {
                throw new EOFException();
            }
            frame.write(current);
            if (previous == 0xFF && current == 0xD9) {
                return frame.toByteArray();
            }
            if (frame.size() > maxFrameLength) {
                throw new IOException("No end marker within " + maxFrameLength + " bytes");
            }
            previous = current;
        }
    }

    private String readHeaderLine() throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = read()) != '\n') {
            if (c < 0) {
                throw new EOFException();
            }
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }
}

/*
 * Streams one file as a single multipart/form-data part. The part starts with a header block
 * opened by the shared MultipartRequest.BOUNDARY, which names the form field and the file,
 * followed by the raw file bytes and a closing CRLF. The name, file and content type are fixed at
 * construction and exposed through getters.
 */
package com.fenvozo.stovesdk.feed.network;

import android.text.TextUtils;
import android.util.Log;

import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileBody extends AbstractContentBody {
    private static final int BUFFER_SIZE = 1024;
    private final String mName;
    private final File mFile;
    private final String mContentType;

    public FileBody(String name, File file, String contentType) {
        mName = name;
        mFile = file;
        mContentType = contentType;
    }

    public String getName() {
        return mName;
    }

    public File getFile() {
        return mFile;
    }

    public String getContentType() {
        return mContentType;
    }

    @Override
    public void writeTo(OutputStream out) {
        InputStream fileInputStream = null;
        StringBuilder multipartString;
        try {
            multipartString = new StringBuilder();
            multipartString.append("--").append(MultipartRequest.BOUNDARY).append("\r\n");
            multipartString.append("Content-Disposition: form-data; ")
                    .append("name=\"").append(mName).append("\"; ")
                    .append("filename=\"").append(mFile.getName()).append("\" ")
                    .append("\r\n");
            if (!TextUtils.isEmpty(mContentType)) {
                multipartString.append("Content-Type: ").append(mContentType).append("\r\n");
            }
            // The empty line after this header ends the part headers, so the file bytes must
            // follow directly.
            multipartString.append("Content-Transfer-Encoding: binary").append("\r\n").append("\r\n");

            // String.getBytes without a charset uses the platform default, so non-ASCII field or
            // file names are encoded with it.
            out.write(multipartString.toString().getBytes());
            fileInputStream = new BufferedInputStream(new FileInputStream(mFile));
            // Each read takes at most 1024 bytes and no more than available() reports. For a
            // 2500-byte file this gives chunks of 1024, 1024 and 452, and the loop ends when read
            // returns 0 or -1.
            int bufferSize = Math.min(fileInputStream.available(), BUFFER_SIZE);
            final byte[] buf = new byte[bufferSize];
            int bytesRead = fileInputStream.read(buf, 0, bufferSize);
            while (bytesRead > 0) {
                out.write(buf, 0, bytesRead);
                bufferSize = Math.min(fileInputStream.available(), BUFFER_SIZE);
                bytesRead = fileInputStream.read(buf, 0, bufferSize);
            }
            out.write("\r\n".toString().getBytes());
            out.flush();
        } catch (Exception e) {
            Log.e("", "", e);
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (Exception e) {
                    StoveLogger.w("FileBody", e.getMessage(), e);
                }
            }
        }
    }

    @Override
    public String toString() {
        return String.format("%s : %s", mName, mFile.getAbsolutePath());
    }
}

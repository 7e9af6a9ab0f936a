// Stand-in for the PDF viewer library's view (stubs/, see README): it renders nothing; load() reads
// the file it is given and reports its page count, or the error, through the listeners set.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {

    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public class Configurator {
        private final File file;
        private OnLoadCompleteListener loadListener;
        private OnErrorListener errorListener;

        private Configurator(File file) {
            this.file = file;
        }

        /**
         * Unlike the library, which applies its view settings and uses the password to open
         * encrypted files, this stub ignores all of them.
         */
        public Configurator enableSwipe(boolean enable) {
            return this;
        }

        public Configurator swipeHorizontal(boolean horizontal) {
            return this;
        }

        public Configurator enableDoubletap(boolean enable) {
            return this;
        }

        public Configurator defaultPage(int page) {
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            loadListener = listener;
            return this;
        }

        public Configurator onError(OnErrorListener listener) {
            errorListener = listener;
            return this;
        }

        public Configurator enableAnnotationRendering(boolean enable) {
            return this;
        }

        public Configurator password(String password) {
            return this;
        }

        public Configurator scrollHandle(Object handle) {
            return this;
        }

        /**
         * The page count is the number of "/Type /Page" markers found in the raw file text, not
         * pages parsed as the library does; a file that cannot be read or does not start with
         * %PDF- goes to the error listener instead.
         */
        public void load() {
            int pages = 0;
            try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
                byte[] data = new byte[(int) file.length()];
                in.readFully(data);
                String text = new String(data, StandardCharsets.ISO_8859_1);
                if (!text.startsWith("%PDF-")) {
                    throw new IOException("Not a PDF file: " + file.getName());
                }
                Matcher matcher = PAGE.matcher(text);
                while (matcher.find()) {
                    pages++;
                }
            } catch (IOException e) {
                if (errorListener != null) {
                    errorListener.onError(e);
                }
                return;
            }
            if (loadListener != null) {
                loadListener.loadComplete(pages);
            }
        }
    }
}

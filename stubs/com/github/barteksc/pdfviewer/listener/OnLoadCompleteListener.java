// Stand-in for the PDF viewer library's load listener (stubs/, see README).
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}

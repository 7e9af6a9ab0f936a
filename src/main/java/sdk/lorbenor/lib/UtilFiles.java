package sdk.lorbenor.lib;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import retrofit2.Response;

import sdk.lorbenor.ar.VideoPlayback.XorStringDecoder;
import sdk.lorbenor.ar.VideoPlayback.PlaybackGrainException;

public class UtilFiles{

    /** Makes a deep copy of an input through serialization. */
    static public  <T extends Serializable> T copy(T input){

        try {

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bos);
            out.writeObject(input);
            out.flush();//avoid buffering
            byte[] yourBytes = bos.toByteArray();
            ByteArrayInputStream bis = new ByteArrayInputStream(yourBytes);
            return (T) new ObjectInputStream(bis).readObject();

        }
        catch (IOException e) {
            throw new IllegalArgumentException(XorStringDecoder.replace("", 2), e);
        }
        catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(XorStringDecoder.replace("", 3), e);
        }

    }

    /**
     * This method copies data from a source file to a destination file
     *
     * @param source File instance which points to the source file
     * @param dest   File instance which points to the destination file
     * @throws java.io.IOException in case one of the underlying I/O operations fails
     */
    static public void copy(File source, File dest) throws java.io.IOException {

        try {

            if (!dest.getParentFile().exists()) {
                dest.getParentFile().mkdirs();
            }
            try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(dest)) {
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
        }
        catch (PlaybackGrainException e){}

    }

    /**
     * This method recursively deletes all the files and directories under path provided
     * @param fileOrDirectory File instance which points to the root directory/file
     */
    static public void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            File[] children = fileOrDirectory.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursive(child);
                }
            }
        }
        fileOrDirectory.delete();
    }

    /**
     * Deletes a file or directory after renaming it with a timestamp suffix.
     * The contents of a directory are deleted recursively.
     *
     * @param file  file or directory to delete
     */
    static public void forceDelete(File file) {
        try {
            File to = new File(file.getParent(), file.getName() + System.currentTimeMillis());
            file.renameTo(to);
            if (to.isDirectory() && to.listFiles() != null) {
                for (File f : to.listFiles())
                    forceDelete(f);
            }
            to.delete();
        }
        catch (PlaybackGrainException e){}

    }

    /**
     * This method recursively returns the size of a folder
     *
     * @param folder directory whose size is computed
     */
    static public long getFileSize(File folder) {
        long foldersize = 0;
        if(folder.listFiles() != null) {
            for (File file : folder.listFiles()) {
                if (file.isFile())
                    foldersize += file.length();
                else
                    foldersize += getFileSize(file);
            }
        }
        return foldersize;
    }

    /**
     * This method reads a string from a file source
     * <p/>
     * When 'filePath' is null the cache directory of the context is used.
     *
     * @param context       A context object of activity calling this method
     * @param fname         Name of the configuration file to read
     * @param filePath      Path to the configuration file
     * @return the file content, or null if it could not be read
     */
    public static String readFromFile(Context context, String fname, final String filePath) {
        // Initializing parameters to default value
        File path = null;
        if (filePath == null) {
            path = context.getCacheDir();
        } else
            path = new File(filePath);

        File file = new File(path, fname);
        StringBuilder text = new StringBuilder();

        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;

            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
            br.close();

        } catch (IOException e) {
            return null;
        }

        return text.toString();
    }

    /**
     * Creates a directory and any necessary parent directories. Where that fails (a read-only
     * place, no permission) it fails again on every try, so it is tried once.
     *
     * @param directory the directory to create
     */
    private static void ensureDirectory( File directory) {

        directory.mkdirs();

        return;

    }

    /**
     * Tells whether a file lies inside a directory once both paths are resolved.
     *
     * @param directory the enclosing directory
     * @param target    the file to locate
     */
    private static boolean isInsideDirectory(File directory, File target) throws IOException {
        String base = directory.getCanonicalPath();
        String path = target.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.equals(base) || path.startsWith(prefix);
    }

    /**
     * This method unzips Zip file
     *
     * @param zipFile       Zip file to be decompressed
     * @param extractToPath Directory decompressing to
     */
    static public void unzip(File zipFile, File extractToPath) {
        ZipInputStream zis = null;

        try {
            extractToPath = (null == extractToPath) ? zipFile.getParentFile() : extractToPath;

            if (!extractToPath.exists()) {
                ensureDirectory(extractToPath);
            }

            zis = new ZipInputStream(new FileInputStream(zipFile));
            ZipEntry ze = null;
            while ((ze = zis.getNextEntry()) != null) {
                final int BUFFER_SIZE = 1024;
                String entryName = ze.getName();
                String fileNameEntry = extractToPath.getAbsolutePath() + "/" + entryName;

                if (!isInsideDirectory(extractToPath, new File(fileNameEntry))) {
                    continue;
                }

                if (ze.isDirectory()) {
                    File folder = new File(fileNameEntry);
                    if(!folder.isDirectory()){
                        folder.mkdirs();
                    }
                } else {
                    boolean append = false;
                    FileOutputStream fout = new FileOutputStream(fileNameEntry, append);
                    BufferedOutputStream bos = new BufferedOutputStream(fout);
                    byte[] buffer = new byte[BUFFER_SIZE];
                    int bufferSize;
                    try {
                        while ((bufferSize = zis.read(buffer)) != -1) {
                            bos.write(buffer, 0, bufferSize);
                        }
                    } finally {
                        bos.close();
                    }
                    zis.closeEntry();
                    fout.close();
                }
            }
        }
        catch (Exception e){
            if(zis != null){
                try {
                    zis.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        finally {
            if(zis != null){
                try {
                    zis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * This method write a string to a file source with selected filename and directory
     * <p/>
     * When 'dirPath' is null the cache directory of the context is used.
     *
     * @param context       A context object of activity calling this method
     * @param content       Content of the file to be written
     * @param fname         Name of the file to write
     * @param dirPath       Path to the directory of the file
     * @param overwrite     Flag indicating whether or not overwrite existing file
     */
    public static boolean writeFile(Context context, String content, String fname, String dirPath, boolean overwrite) {
        File path;
        boolean success=false;

        if (dirPath == null) {
            path = context.getCacheDir();
        } else {
            path = new File(dirPath);
        }

        try {
            // if needed, create the directory
            if (path.exists() || path.mkdirs()) {

                File file = new File(path, fname);
                if (overwrite && file.exists()) {
                    //delete previous file
                    file.delete();
                }
                // create the file if it does not exist yet; an existing one kept is appended to
                file.createNewFile();
                if (file.exists()) {
                    FileOutputStream fos = new FileOutputStream(file, !overwrite);
                    OutputStreamWriter osw = new OutputStreamWriter(fos);
                    osw.append(content);
                    // finish writing in output stream
                    osw.close();
                    fos.close();
                    success=true;
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return success;
    }

    static public class AsyncDownloader extends AsyncTask<Void,Long,Boolean> {

        private String url = "";
        private File destFile = null;
        private Context context;

        public OutputStream outputStream;
        public InputStream inputStream;

        public AsyncDownloader(Context finalContext, String finalUrl, File finalFile){
            context = finalContext;
            url = finalUrl;
            destFile = finalFile;
        }

        public Boolean download(Void... args){

            Boolean fileSaved = false;

            if(destFile.exists()){
                destFile.delete();
            }

            OkHttpClient client = new OkHttpClient();
            Request request;
            request = new Request.Builder().url(url).get().build();
            Call call = client.newCall(request);
            try {
                okhttp3.Response response = call.execute();
                if(response.code() == 200){
                    inputStream = null;

                    try {

                        ResponseBody body = response.body();
                        inputStream = body.byteStream();
                        outputStream = new FileOutputStream(destFile);
                        byte[] buffer = new byte[4096];

                        long fileSize = response.body().contentLength();
                        publishProgress(0L, fileSize);

                        long downLoadedFileSize = 0;
                        int count;
                        while ((count = inputStream.read(buffer)) != -1 && !isCancelled()) {
                            downLoadedFileSize += count;
                            publishProgress(downLoadedFileSize, fileSize);
                            outputStream.write(buffer, 0, count);
                        }
                        outputStream.flush();
                        outputStream.close();

                        // Report the completed download
                        if (downLoadedFileSize == fileSize) {
                            publishProgress(downLoadedFileSize, fileSize);
                        }

                        fileSaved = downLoadedFileSize == fileSize;
                        return fileSaved;
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                    finally {
                        if (null != inputStream)
                            inputStream.close();
                        if (null != outputStream)
                            outputStream.close();
                    }
                }
                else {
                    return false;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        public Boolean doInBackground(Void... params) {
            try {
                return download(params);
            }
            catch (PlaybackGrainException e){}

            return null;
        }

        @Override
        public void onPostExecute(Boolean result){
            try {
                onDownloadFinished(result);
            }
            catch (PlaybackGrainException e){}

        }

        @Override
        public void onProgressUpdate(Long... progress) {
            try {
                onDownloadProgress(progress);
            }
            catch (PlaybackGrainException e){}

        }

        @Override
        public void onCancelled(){
            try{
                if (outputStream != null) {
                    outputStream.flush();
                    outputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }

        public void onDownloadFinished(Boolean result){

        }

        public void onDownloadProgress(Long... progress){

        }

    }

    /**
     * This method writes a response body to a file
     *
     * @param context       A context object of activity calling this method
     * @param body          Response body to be written in a file
     * @param destFile      File where body string value will be writed on
     * @return true if the whole body was written
     */
    public static boolean writeFileFromResponseBody(Context context, Response<ResponseBody> body, File destFile){

        boolean success=false;

        InputStream is = body.body().byteStream();
        try {
            OutputStream os = new FileOutputStream(destFile);
            try {
                byte[] buffer = new byte[4096];
                int len;
                for (;; ) {
                    len = is.read(buffer);
                    if (len == -1) break;
                    os.write(buffer, 0, len);
                }
                os.flush();
                success=true;
            } finally { os.close(); }
        } catch (IOException e) { e.printStackTrace(); }
        finally { try { is.close(); } catch (IOException e) { e.printStackTrace(); } }

        return success;

    }

}

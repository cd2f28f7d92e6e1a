/*
 * Manages the files behind the server directory: copying or moving single files, extracting zips,
 * copying asset trees, and deleting recursively. updateServerData ties these together. First,
 * shouldCopyAssets compares the version number at the start of the .bin file names in the local
 * directory with those in the assets "server" folder. It also stores the local number in
 * MyApplication's deviceIndex. If the bundled copy is newer, the directory is wiped and refilled
 * from assets. Otherwise that stored number is sent to the server, and any newer version is
 * downloaded as 1.zip beside the directory and unzipped into it.
 */
package com.qx.gamingroom.keymap;

import android.content.Context;

import com.qx.gamingroom.activity.MyApplication;
import com.qx.gamingroom.config.UrlConfig;
import com.qx.gamingroom.model.ApiResponse;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件操作：复制，移动，删除，递归删除，清空目录，解压，复制assets
 */
public class FileManager {

    /**
     * 静态实列入口
     */
    private volatile static FileManager instance = null; //同步锁

    /**
     * Creates the shared instance on first call. The null check runs while holding the class lock,
     * so concurrent first calls get the same object.
     */
    public static FileManager getInstance() {
        synchronized (FileManager.class) {
            if (instance == null) {
                instance = new FileManager();
            }
        }
        return instance;
    }

    /**
     *  复制单个文件
     * @param oldPath String 原文件路径
     * @param newPath String 复制后路径
     * @return boolean
     */
    public boolean copyFile(String oldPath, String newPath) {
        return copyFileOrMove(oldPath, newPath, false);
    }
    /**
     *  复制或移动单个文件
     * @param oldPath String 原文件路径
     * @param newPath String 复制后路径
     * @param isMove 是否删除原文件
     * @return boolean
     */
    public boolean copyFileOrMove(String oldPath, String newPath, boolean isMove) {
        // Returns false if the source is missing, is not a regular file, or cannot be read. It
        // also returns false when any exception is thrown during the copy. Otherwise it rewrites
        // the target in 1 KB chunks and returns true.
        try {
            File oldFile = new File(oldPath);
            if(!oldFile.exists()){
                DebugLog.logError("copyFile:  oldFile not exist.");
                return false;
            }else if(!oldFile.isFile()){
                DebugLog.logError("copyFile:  oldFile not file.");
                return false;
            }else if(!oldFile.canRead()){
                DebugLog.logError("copyFile:  oldFile cannot read.");
                return false;
            }
            File newFile = new File(newPath);
            // An existing target is removed before the output stream opens, so the result holds
            // only the copied bytes.
            if (newFile.exists()) {
                newFile.delete();
            }
            try (FileInputStream fileInputStream = new FileInputStream(oldPath); //读入原文件
                 FileOutputStream fileOutputStream = new FileOutputStream(newPath)) {
                byte[] buffer = new byte[1024];//每次读取1KB
                int byteRead;
                while ((byteRead = fileInputStream.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, byteRead);
                }
                fileOutputStream.flush();
            }

            //移动，删除原文件
            if(isMove){
                // After the source file is removed, its parent directory is deleted too.
                // File.delete only succeeds on a directory that is now empty, so a parent with
                // other contents stays.
                oldFile.delete();
                oldFile.getParentFile().delete();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * 解压
     * @param zipFile 解压文件
     * @param descDir 解压文件要存入的位置
     * @throws Exception 异常
     */
    public void unzip(File zipFile, File descDir) throws Exception {
        // Throws when the archive does not exist. Directory entries are skipped, because each file
        // entry creates its own parent directories.
        if (zipFile.exists()) {
            try (ZipInputStream zi = new ZipInputStream(new FileInputStream(zipFile))) {
                BufferedOutputStream bufferedOutputStream;
                ZipEntry zipEntry;
                OutputStream os;
                while ((zipEntry = zi.getNextEntry()) != null) {
                    if (!zipEntry.isDirectory()) {
                        // The target directory is created only when a file entry is met, so an
                        // archive that holds only directories creates nothing.
                        if (!descDir.exists()) {
                            descDir.mkdirs();
                        }
                        File file = new File(descDir, zipEntry.getName());
                        // 跳过会写到目标目录之外的条目
                        if (!file.getCanonicalPath().startsWith(descDir.getCanonicalPath() + File.separator)) {
                            continue;
                        }
                        // 条目在子目录中时先建出它的目录
                        file.getParentFile().mkdirs();
                        os = new FileOutputStream(file);
                        bufferedOutputStream = new BufferedOutputStream(os);
                        try {
                            byte[] buffer = new byte[1024];
                            int len;
                            // zi.read returns -1 at the end of the current entry, not the whole
                            // archive, so each pass of this loop copies exactly one entry.
                            while ((len = zi.read(buffer)) != -1) {
                                bufferedOutputStream.write(buffer, 0, len);
                            }
                        } finally {
                            // Closing the buffered stream flushes its remaining bytes before the
                            // underlying file stream is closed.
                            bufferedOutputStream.close();
                            os.close();
                        }
                    }
                }
            }
        } else {
            throw new Exception(zipFile.getPath() + "file not found");
        }
    }

    /**
     * 复制assets目录下所有的文件（包括文件夹）和文件夹到手机目录下
     * @param context  上下文
     * @param assetsFileName 目录文件名称
     * @param newPath 新目录
     * @return 1：成功，-1：失败
     */
    public int copyAssets(Context context, String assetsFileName, String newPath) {
        // Always overwrites files that already exist at the destination. Returns 1 on success and
        // -1 on failure, as copyAssetsRecursive does.
        return copyAssetsRecursive( context,  assetsFileName,  newPath,true);
    }
    /**
     * 递归复制assets文件或目录
     * @param context  上下文
     * @param assetsFileName 目录文件名称
     * @param newPath 新目录
     * @param iscover 是否覆盖已存在的文件
     * @return 1：成功，-1：失败
     */
    public int copyAssetsRecursive(Context context, String assetsFileName, String newPath,boolean iscover) {
        // An empty listing means the asset name is treated as a file and copied as bytes.
        // Otherwise it is a directory, and each child is copied in turn, stopping at the first
        // child that returns -1. For example, "server" holding a.bin and sub/ copies a.bin to
        // newPath/a.bin and then recurses into newPath/sub.
        try {
            String fileNames[] = context.getAssets().list(assetsFileName);
            File file = new File(newPath);
            if (fileNames.length <= 0) {
                // With iscover false, a file that already exists is left as it is and still counts
                // as success.
                if(file.exists() && !iscover){
                    return 1;
                }
                file.delete();
                try (InputStream temp = context.getAssets().open(assetsFileName);
                     FileOutputStream fos = new FileOutputStream(newPath)) {// 定义一个文件输出流对象
                    byte[] buffer = new byte[409600];// 建立一个字节缓冲区域
                    int byteCount=0;
                    while((byteCount=temp.read(buffer)) != -1) {
                        fos.write(buffer, 0, byteCount);
                    }
                    fos.flush();
                }
            } else {
                if (!file.exists()) {
                    file.mkdirs();
                }
                int n = fileNames.length;
                for (int i = 0; i < n; i++) {
                    int tmp=copyAssetsRecursive(context, assetsFileName + "/" + fileNames[i], newPath + "/" + fileNames[i],iscover);
                    if(tmp==-1){
                        return tmp;
                    }
                }
            }
            // Reached once for every file and directory copied, so the log lists each imported
            // path.
            DebugLog.logInfo("Import:"+newPath);
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.logInfo(e.toString());
        }
        return -1;
    }

    /**
     * Children are deleted before their directory, because File.delete does not remove a directory
     * that still has contents.
     */
    public void deleteRecursively(File fileOrDir) {
        if (fileOrDir.isDirectory()) {
            File[] childrens = fileOrDir.listFiles();
            for (int i = 0; i < childrens.length; i++) {
                deleteRecursively(childrens[i]);
            }
        }
        fileOrDir.delete();
    }
    /**
     * Removes everything inside the directory but keeps the directory itself. Exceptions are
     * printed and swallowed, so callers get no failure signal.
     */
    public void clearDirectory(File fileOrDir) {
        try {
            if (fileOrDir.exists()){
                File[] childrens = fileOrDir.listFiles();
                if(childrens !=null) {
                    for (int i = 0; i < childrens.length; i++) {
                        deleteRecursively(childrens[i]);
                    }
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Return values: the copyAssets result (1 or -1) when the bundled copy is used, 2 after a
     * successful download and unzip, and -1 when unzipping fails. It returns 0 otherwise: no newer
     * version, a response code other than 1000, or a download smaller than file_size.
     */
    public int updateServerData(Context context) { // assets server目录文件
        File file=MyApplication.getInstance().serverDir;
        DebugLog.logError("file:"+file.getAbsolutePath());
        if(FileManager.getInstance().shouldCopyAssets(context,file)) {
            DebugLog.logError("file:"+MyApplication.getInstance().deviceIndex);
            // Command "9" goes out before the directory is wiped and refilled, followed by a 500
            // ms pause. The same command is sent again after a successful download.
            SocketClient.getInstance().sendCommand("9");
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if(!file.exists()) {
                file.mkdirs();
            }else{
                // An existing directory is removed entirely and then recreated empty, so no stale
                // files remain beside the copied assets.
                deleteRecursively(file);
                file.mkdirs();
            }

            return FileManager.getInstance().copyAssets(context,"server",file.getAbsolutePath());
        }else {
            JSONObject jsonObject = new JSONObject();
            try {
                // The version that shouldCopyAssets stored is reported to the server as the
                // current server_version.
                jsonObject.put("server_version", MyApplication.getInstance().deviceIndex);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ApiResponse apiResponse = HttpUtil.postJson(UrlConfig.serverUpInfoUrl, jsonObject);
            if (apiResponse.getCode() == 1000) {
                String url = apiResponse.getDataObject().optString("url");
                long filsize = apiResponse.getDataObject().optLong("file_size");
                int serverversion = apiResponse.getDataObject().optInt("server_version");
                // Downloads only when the server reports a strictly higher version. For example,
                // local 12 and remote 12 return 0.
                if (serverversion > MyApplication.getInstance().deviceIndex) {
                    // The archive is placed beside the target directory, not inside it, so
                    // clearing the directory before unzipping does not delete it.
                    File sfile = new File(file.getParentFile(), "1.zip");
                    HttpUtil.downloadToFile(url, sfile);
                    // A download shorter than file_size is treated as incomplete: nothing is
                    // unzipped, the existing files stay untouched, and 0 is returned.
                    if (sfile.length() >= filsize) {
                        try {
                            // The directory is emptied first, so files dropped from the new
                            // version do not linger after extraction.
                            FileManager.getInstance().clearDirectory(file);
                            FileManager.getInstance().unzip(sfile, file);

                        } catch (Exception e) {
                            DebugLog.logError("" + e.getMessage());
                            e.printStackTrace();
                            // 解压失败：清掉残缺的文件（下次检查时重新放入内置文件），不重启服务
                            FileManager.getInstance().clearDirectory(file);
                            return -1;
                        }
                        SocketClient.getInstance().sendCommand("9");
                        return 2;
                    }
                }else {
                    return 0;
                }
            }
        }
        return 0;
    }
    /*
     * 判断Asset目录的文件是否比本地目录里的文件新
     * 1.取本地目录中.bin文件名的版本号
     * 2.取asset中.bin文件名的版本号sub0
     * 3.本地版本不小于asset版本时返回false，否则返回true
     * */
    public boolean shouldCopyAssets(Context context, File file){
        // Returns true, meaning copy the assets, when the directory is missing or cannot be
        // listed. It also returns true when no local .bin and asset .bin pair shows a local
        // version at least as high. It returns false if the assets "server" folder cannot be
        // listed.
        if(file.exists()) {
            File temp = new File(file.getAbsolutePath());
            File[] chileFiles=temp.listFiles();
            if(chileFiles!=null){
                String[] assetFileNames=null;
                try {
                    assetFileNames=context.getAssets().list("server");
                } catch (IOException e) {
                }
                if(assetFileNames==null){
                    return false;
                }
                for (File child: chileFiles){
                    DebugLog.logError("  "+child.getName());
                    if(!child.getName().endsWith(".bin")){
                        continue;
                    }
                    for (String assetfilename:assetFileNames){
                        if(!assetfilename.endsWith(".bin")){
                            continue;
                        }
                        // The version is the text before the first dot, so "15.bin" gives 15. A
                        // non-numeric prefix makes parseInt throw NumberFormatException, which is
                        // not caught here.
                        String sub0=assetfilename.substring(0,assetfilename.indexOf("."));
                        int assetversion=Integer.parseInt(sub0);
                        // Each pair compared overwrites deviceIndex with the local version. For
                        // example, local 15.bin against asset 12.bin stores 15 and returns false,
                        // while local 12.bin against asset 15.bin stores 12 and keeps searching.
                        MyApplication.getInstance().deviceIndex=Integer.parseInt(child.getName().substring(0,child.getName().indexOf(".")));
                        // A local version of 0 is replaced by the asset version, so the comparison
                        // below returns false and the bundled copy is not reapplied.
                        if(MyApplication.getInstance().deviceIndex ==0){
                            MyApplication.getInstance().deviceIndex =assetversion;
                        }else {
                            MyApplication.getInstance().deviceIndex = Integer.parseInt(child.getName().substring(0,child.getName().indexOf(".")));
                        }
                        if(MyApplication.getInstance().deviceIndex >=assetversion){
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }
}

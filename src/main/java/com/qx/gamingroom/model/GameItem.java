/*
 * Models one game entry, built from an installed app, from a package and folder, from a map config
 * path, or from a preset JSON entry with download data. The state field holds HAVE_APK, ADDABLE or
 * NOT_EXIST and is read back through getType. The preset constructor also ties the item to a local
 * MapConfig.txt under the download folder, nested by device type, package, gameId and create date.
 * getLocalFilePath builds that same path, and getLocalFile returns the file it stored.
 */
package com.qx.gamingroom.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.qx.gamingroom.activity.MyApplication;
import com.qx.gamingroom.keymap.AppManager;
import com.qx.gamingroom.keymap.FileManager;

import java.io.File;
import java.io.Serializable;

import org.json.JSONObject;

public class GameItem implements Serializable{
	private static final long serialVersionUID = -5921727949496918445L;
	/**
	 * These are the values getType returns. The no-arg and preset constructors never set state, so
	 * it stays 0, which matches none of them.
	 */
	public static final int HAVE_APK = 1;
	public static final int ADDABLE = 2;
	public static final int NOT_EXIST = 3;
	
	private String mapConfigPath;
	private Drawable icon;
	private String packageName;
	private String externalUrl;
	private String url;
	private String appId;
	private int gameId;
	private String appVersion;
	private String cover;
	private String title;
	private String downloadUrl;
	private String folderName;
	private int state;
	private File mapConfigFile;
	private String picUrl;
	private String previewUrlType0;
	private String previewUrlType3;
	private boolean linked;	
	private String createDate;

	public GameItem() {
		
	}
	
	/**
	 * Installed app that can be added. mapConfigPath and folderName stay null.
	 */
	public GameItem(AppInfo appInfo, Context context){
		setState(GameItem.ADDABLE);
		setPackageName(appInfo.packageName);
		setTitle(appInfo.name);
		setIcon(appInfo.loadIcon(context));
		setLinked(true);
		
	}
	
	public GameItem(Context context, String packageName, String folderName, String mapConfigPath){
		setIcon(AppManager.getInstance().getAppIcon(context, packageName));
		setTitle(AppManager.getInstance().getAppLabel(context, packageName));
		setFolderName(folderName);
		
		// The label lookup decides the state: an empty label gives NOT_EXIST and leaves
		// packageName null and linked false.
		if(TextUtils.isEmpty(getTitle())){
			setState(GameItem.NOT_EXIST);
		}else{
			setState(GameItem.HAVE_APK);
			setPackageName(packageName);
			setLinked(true);
		} 
		
		setMapConfigPath(mapConfigPath);
	}
	
	public GameItem(Context context, String mapConfigPath){
		// mapConfigPath is a path whose last segments are .../<package>/<folder>/<file>
		String [] pathSegments= mapConfigPath.split("/");
		setIcon(AppManager.getInstance().getAppIcon(context, pathSegments[pathSegments.length-3]));
		setTitle(AppManager.getInstance().getAppLabel(context, pathSegments[pathSegments.length-3]));
		if(TextUtils.isEmpty(getTitle())){
			setState(GameItem.NOT_EXIST);
		}else{
			setState(GameItem.HAVE_APK);
			setPackageName(pathSegments[pathSegments.length-3]);
			setLinked(true);
		}
		
		setFolderName(pathSegments[pathSegments.length-2]);
		setMapConfigPath(mapConfigPath);
	}
	
	/**
	 * optString yields "" for absent keys, so these strings are never null. The expected config
	 * file is <download subdir>/<package>/<gameId>/<create_date>/MapConfig.txt.
	 */
	public GameItem(JSONObject presetJson, String appId, int gameId, String appVersion, String cover, String title, String downloadUrl, String picUrl){
		externalUrl = presetJson.optString("eurl");
		url = presetJson.optString("url");
		this.appId = appId;
		this.gameId = gameId;
		this.appVersion = appVersion;
		this.cover = cover;
		this.title = title;
		this.downloadUrl = downloadUrl;
		packageName = presetJson.optString("pkgname");
		createDate = presetJson.optString("create_date");
		this.picUrl = picUrl;
		// The two-argument optString returns picUrl when the key is absent, so each preview URL
		// falls back to the default picture.
		previewUrlType0 = presetJson.optString("pic_type0", picUrl);
		previewUrlType3 = presetJson.optString("pic_type3", picUrl);
		if(!TextUtils.isEmpty(packageName)){
			// The base folder comes from getDownloadSubdir with the device type as text; package,
			// gameId and createDate are nested under it.
			File appFolder = new File(MyApplication.getInstance().getDownloadSubdir(String.valueOf(MyApplication.getDeviceProfile().getDeviceType())), getPackageName());
			File groupFolder = new File(appFolder, String.valueOf(getGameId()));
			File mapFolder = new File(groupFolder, createDate);
			File defaultConfigFile = new File(mapFolder, "MapConfig.txt");
			// mapConfigFile is set only when the file already exists, so getLocalFile can return
			// null until getLocalFilePath runs.
			if(defaultConfigFile.exists()){
				mapConfigFile = defaultConfigFile;
			}else{
				// When the current date's file is missing, the whole gameId folder goes, including
				// configs stored under other dates.
				if(groupFolder.exists()){
					FileManager.getInstance().deleteRecursively(groupFolder);
				}
			}
		}
	}

	public String getPreviewUrlDefault() {
		return picUrl;
	}

	public String getPreviewUrlType0() {
		return previewUrlType0;
	}

	public String getPreviewUrlType3() {
		return previewUrlType3;
	}


	public String getMapConfigPath() {
		return mapConfigPath;
	}


	public void setMapConfigPath(String mapConfigPath) {
		this.mapConfigPath = mapConfigPath;
	}


	public Drawable getIcon() {
		return icon;
	}


	public void setIcon(Drawable icon) {
		this.icon = icon;
	}


	public String getPackageName() {
		return packageName;
	}


	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}


	public String getFolderName() {
		return folderName;
	}


	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}


	/**
	 * Returns the preset's "eurl" value; getMapConfigUrl returns "url", and getIconUrl returns the
	 * cover argument.
	 */
	public String getIniUrl() {
		return externalUrl;
	}


	public String getMapConfigUrl() {
		return url;
	}


	public String getAppId() {
		return appId;
	}


	public int getGameId() {
		return gameId;
	}


	public String getAppVersion() {
		return appVersion;
	}


	public String getIconUrl() {
		return cover;
	}


	/**
	 * Never returns null: a null or empty title reads as "".
	 */
	public String getTitle() {
		if(TextUtils.isEmpty(title)){
			return "";
		}else{
			return title;
		}
	}

	public void setTitle(String title) {
		this.title = title;
	}


	public int getType() {
		return state;
	}


	public void setState(int state) {
		this.state = state;
	}	
	
	/**
	 * Builds the same path as the preset constructor, creating any missing folders but not the
	 * file itself. It stores the file in mapConfigFile, so getLocalFile returns it afterward.
	 * packageName must be set, because a null child makes the File constructor throw
	 * NullPointerException.
	 */
	public String getLocalFilePath(){
		File appFolder = new File(MyApplication.getInstance().getDownloadSubdir(String.valueOf(MyApplication.getDeviceProfile().getDeviceType())), getPackageName());
		File groupFolder = new File(appFolder, String.valueOf(getGameId()));
		File mapFolder = new File(groupFolder, createDate);
		if(!mapFolder.exists()){
			mapFolder.mkdirs();
		}
		mapConfigFile = new File(mapFolder, "MapConfig.txt");
		return mapConfigFile.getAbsolutePath();
	}


	public File getLocalFile() {
		return mapConfigFile;
	}

	public void setLocalFile(File mapConfigFile) {
		this.mapConfigFile = mapConfigFile;
	}
	
	public void setLinked(boolean linked){
		this.linked = linked;
	}
	
	public boolean isLinked(){
		return linked;
	}

}

/*
 * Hosts a single WebView that shows HTML pages bundled in the app's assets. It exposes a
 * JavaScript bridge named jsObj, through which those pages log in, page through solar stations and
 * equipment, and fetch charts, weather and faults from a remote service that takes JSON over POST.
 * Data calls build a JSON body, usually add the api_key obtained at login, post it and hand the
 * raw reply text back to the page, while navigation calls return the next asset page URL for the
 * page to load. Session state (key, current station and equipment, search filters and cached
 * replies) lives in activity fields shared by the bridge and the lifecycle code. On start the last
 * saved account is read from a private file, and when one is present login runs on a worker thread
 * while onCreate waits for its result before choosing the first page.
 */
package monitor.app.com.lepv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
	/**
	 * Starts hidden (GONE) in onCreate and becomes visible in onPageFinished.
	 */
	private WebView mcontent;
	/**
	 * Pending callback for the single-URI file chooser; set by openFileChooser, answered and
	 * cleared in onActivityResult under FILECHOOSER_RESULTCODE.
	 */
	private ValueCallback<Uri> mUploadMessage;
	/**
	 * Pending callback for onShowFileChooser, answered and cleared in onActivityResult under
	 * FILECHOOSER_RESULTCODE2.
	 */
	private ValueCallback<Uri[]> mFilePathCallback;
	/**
	 * Path of the camera output file: createImageFile stores a bare absolute path, then
	 * onShowFileChooser turns it into a file: URI string that onActivityResult parses when the
	 * camera returns no data.
	 */
	public String mCameraPhotoPath;
	public Intent takePictureIntent;
	/**
	 * Request codes that tell onActivityResult which of the two chooser callbacks to answer.
	 */
	private static final int FILECHOOSER_RESULTCODE=1;
	private static final int FILECHOOSER_RESULTCODE2=2;
    /**
     * Saved account and password; empty means none, which makes onCreate show the login page.
     * Loaded by GetFileData, set on a successful login, cleared by signup.
     */
    private String userid = "";
	private String userpwd = "";
	/**
	 * Role name from the login or sign-up reply; gotostationsign compares it with the installer
	 * role.
	 */
	private String rolename;
    /**
     * default_station, default_detailstation and default_stationpower are filled by
     * sendstationlistid and returned by the no-argument bridge getters to the station view page.
     */
    public String default_station;
    public String default_weather;
    public String default_detailstation;
    public String default_stationpower;
    public String default_stationlist;
    /**
     * JSON text of the station picked on the map, built by gotostationmap and read back by
     * stationMap.
     */
    public String smapstationname;
    /**
     * Login result handed from the worker thread to onCreate; volatile so the polling loop sees
     * the write. Null means the login call has not returned yet.
     */
    public volatile String strurl;
    /**
     * Base of the asset pages; navigation methods append a page name to it.
     */
    public String url = "file:///android_asset/app/"; 
	/**
	 * Base of the remote service; each request appends an endpoint name such as login.do.
	 */
	public String serverurl = "https://www.solar-monitor.example/"; 
	public JSInterface injs;//javascript与java的接口
    /**
     * Station list paging kept as strings; onCreate sets offset 0 and page size 20, and
     * stationlist overwrites both.
     */
    public String soffset;
    public String snumber;
    /**
     * Station list search filters (station name here, equipment serial and status below), set by
     * gotostationlist and sent to stationList.do only when non-empty.
     */
    public String serstationname;
    private String nowinvid;
    public String serequname;
    public String serstate;
    /**
     * Currently selected station id, 0 meaning none. Set by gotostationmap and sendstationlistid;
     * read by stationchart, weather, equiplist and addEquip.
     */
    public int nowstationid = 0;
    public String default_stationchart = "";
    public String default_equipchart = "";
    public String default_equipfault = "";
    public String stationuseremail = "";
    /**
     * Last equipment list reply, cached by equiplist(offset, rows).
     */
    public String default_equiplist = "";
    /**
     * Last equipment detail reply, set by equipdetail and returned by getequipdetail.
     */
    public String equipdetail = "";
    /**
     * userInfo reply for another user, stored by gotostationuser and returned by stationUser; null
     * until that succeeds once.
     */
    public String stationuser;
    /**
     * Serial of the equipment whose detail is open; used by equipfault and both equipchart
     * methods.
     */
    public String nowequipid = "";
    /**
     * Absolute path of the saved-account file, recorded by IniFile.
     */
    public String pubfilepath;
    /**
     * api_key from login or sign-up. It is null before login and after signup, and onCreate tries
     * an automatic login only while it is null.
     */
    private String userkey;
    /**
     * True while equipment detail requests lead to equipdetail.html; gotoequipexport sets it false
     * so gotoequipdetail returns the export page instead.
     */
    public boolean bisleft = true;
    /**
     * When true, login does not write the account to the file; demologin sets it and login resets
     * it after the check.
     */
    public boolean bisdemo = false;
    public String[] signpicpath = {"", "", ""};//记录文件路径

    /**
     * Messages shown through DisplayToast, by index: 0 missing account, 1 missing password, 2
     * unknown account, 3 wrong password, 4 no network, 5 email taken, 6 account taken, 7 phone
     * taken.
     */
    public String[] errorinfoen = {"请输入账号", "请输入密码", "账号不存在!", "密码错误!","Wifi或者3G/4G未打开", "该邮箱已经被注册", "该账号已经被注册","该电话已经被注册"};
    
    /**
     * English counterparts of the first five entries of errorinfoen.
     */
    public String[] errorinfoen1 = {"Please input account", "Please input password", "No Account!", "Password is error!","Wifi or 3G/4G is not opened"};
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Default paging and empty search filters are in place before any page can call the
        // bridge.
        soffset = "0";
        snumber = "20";
        serstationname = "";
        serequname = "";
        serstate = "";
        smapstationname = "";
        
        IniFile();  //当文件不存在时创建文件 并赋值
        
		// IniFile has already written an empty record if the file was missing, so on first launch
		// this reads 1^^^, which holds no credentials, and onCreate goes to the login page.
		IniData();
        mcontent = findViewById(R.id.Webcontent);
        mcontent.getSettings().setDefaultTextEncodingName("utf-8");
        // JavaScript is needed for the jsObj bridge calls the pages make.
        mcontent.getSettings().setJavaScriptEnabled(true);
        mcontent.getSettings().setAllowFileAccess(true);  
        mcontent.getSettings().setLoadsImagesAutomatically(true);
        mcontent.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Kept hidden until onPageFinished makes it visible.
        mcontent.setVisibility(View.GONE);
        mcontent.setWebViewClient(new WebViewClient()
        { 
        		//使WebView打开新页面时可以保持在同一个WebView中
                @Override 
                public boolean shouldOverrideUrlLoading(WebView view, String url) 
                { 
                        view.loadUrl(url); 
                        return false; 
                } 
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                     super.onPageStarted(view, url, favicon);   
                }   
                   
                @Override   
                public void onPageFinished(WebView view, String url) {   
                     super.onPageFinished(view, url);  
                     //在结束加载网页时会回调
                     view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                     // Reveals the view hidden in onCreate; later loads leave it visible and
                     // switch it to a hardware layer again.
                     mcontent.setVisibility(View.VISIBLE);
                }   
        });
        
        // The three openFileChooser overloads override no declared WebChromeClient method, so they
        // carry no @Override; older WebView versions look them up by name, and newer ones call
        // onShowFileChooser.
        mcontent.setWebChromeClient(new WebChromeClient()
        {
        		public void openFileChooser(ValueCallback uploadMsg) {

                    // Only one request can be pending; a new chooser replaces the stored callback.
                    mUploadMessage = uploadMsg;
                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    i.setType("image/*");
                    MainActivity.this.startActivityForResult(Intent.createChooser(i,"File Chooser"), MainActivity.FILECHOOSER_RESULTCODE);

                }

            public void openFileChooser( ValueCallback uploadMsg, String acceptType ) {

                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                // This variant accepts any file type, while the other two limit the picker to
                // images.
                i.setType("*/*");
                MainActivity.this.startActivityForResult(
                Intent.createChooser(i, "File Browser"),
                MainActivity.FILECHOOSER_RESULTCODE);

            }

                public void openFileChooser(ValueCallback uploadMsg, String acceptType, String capture){
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                MainActivity.this.startActivityForResult( Intent.createChooser( i, "File Chooser" ), MainActivity.FILECHOOSER_RESULTCODE );

                }
                
                // Offers one chooser that combines picking an image with taking a photo; the
                // result arrives in onActivityResult under FILECHOOSER_RESULTCODE2.
                public boolean onShowFileChooser(
                        WebView webView, ValueCallback<Uri[]> filePathCallback,
                        WebChromeClient.FileChooserParams fileChooserParams) {
                    mFilePathCallback = filePathCallback;

                    // The camera option is offered only when some app can handle the capture
                    // intent.
                    takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    if(takePictureIntent.resolveActivity(getPackageManager()) != null) {
                        // Create the File where the photo should go
                        File photoFile = createImageFile();
                            // At this point mCameraPhotoPath holds the bare absolute path that
                            // createImageFile just stored, without the file: prefix.
                            takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
                        // Continue only if the File was successfully created
                        if(photoFile != null) {
                            // Prefixed so onActivityResult can Uri.parse it; for example
                            // /storage/x/123.png becomes file:/storage/x/123.png.
                            mCameraPhotoPath = "file:"+photoFile.getAbsolutePath();
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                    Uri.fromFile(photoFile));
                        } else {
                            takePictureIntent = null;
                        }
                    }

                    Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                    contentSelectionIntent.setType("image/*");

                    Intent[] intentArray;
                    // Without a camera intent the chooser shows only the image content picker.
                    if(takePictureIntent != null) {
                        intentArray = new Intent[]{takePictureIntent};
                    } else {
                        intentArray = new Intent[0];
                    }

                    Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                    chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
                    chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

                    startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE2);

                    // Returning true tells the WebView that this client will deliver the result
                    // through filePathCallback.
                    return true;
                }
                
                
        });
        mcontent.requestFocus();
        // Here injs serves the automatic login below, and the WebView gets its own instance.
        // JSInterface has no fields of its own, so both instances act on this activity's state.
        injs = new JSInterface();
        mcontent.addJavascriptInterface(new JSInterface(), "jsObj");
        
        // Automatic login happens only when no key is held and both saved credentials are
        // non-empty; otherwise the login page loads.
        if (userkey == null) {
            if (userid.isEmpty() || userpwd.isEmpty()) {
                mcontent.loadUrl(url + "index.html");
            }
            else {
                  // login does network I/O, so it runs on a worker thread. Each of its return
                  // paths gives a page URL or an empty string, and that write ends the wait below.
                  new Thread(){                                          
                    public void run() { 	
                            strurl = injs.login(userid, userpwd);
                     }}.start();
                    // Polls every 100 ms on the UI thread until the worker writes strurl.
                    while(strurl == null) {
                    	try {
                            Thread.sleep(100);
                        }
                        catch (InterruptedException ex) { 
                        }
                    	
                    }

                    // A failed login leaves strurl empty, and the login page loads instead.
                    if (strurl != "") {
                    	mcontent.loadUrl(strurl);
                    }
                    else {
                        mcontent.loadUrl(url + "index.html");
                    }
            }
        }
    }
    
    /**
     * Names the file after the current time in milliseconds under the external storage root,
     * records its path in mCameraPhotoPath and creates it empty if missing. It returns the File
     * even when createNewFile fails, so the null check in onShowFileChooser does not see null from
     * it.
     */
    private File createImageFile() {
        // Create an image file name
    	Date nowdate = new Date();
    	String imageFileName = String.format("%d.png", nowdate.getTime());
        File fd = new File(Environment.getExternalStorageDirectory() + "/" + imageFileName);
        mCameraPhotoPath = fd.getAbsolutePath();
        if (!fd.exists()) {
            try {
                fd.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return fd;
    }
        
    private void DisplayToast(final String str){
           // Bridge methods run off the UI thread, so toasts are posted through runOnUiThread.
           runOnUiThread(new Runnable() {
               public void run() {
                   Toast.makeText(MainActivity.this, str , Toast.LENGTH_LONG).show();
               }
           });
    }
    
    @Override 
    protected void onActivityResult(int requestCode, int resultCode,Intent intent) 
    { 
    	 // Delivers chooser results to the WebView callback that started the request; each branch
    	 // clears its callback afterwards so a later request starts clean.
    	 if(requestCode==FILECHOOSER_RESULTCODE)  
         {  
                  if (null == mUploadMessage)  
                              return;  
                  // A cancelled pick or a missing intent yields null, which the page sees as no
                  // file.
                  Uri result = intent == null || resultCode != RESULT_OK ? null  
                                      : intent.getData();  
                  mUploadMessage.onReceiveValue(result);  
                  mUploadMessage = null;  
  
         } else if (requestCode == FILECHOOSER_RESULTCODE2) {

                 // Cancelling answers with null.
                 if (resultCode != RESULT_OK) {
                     mFilePathCallback.onReceiveValue(null);
                 } else if (intent == null || intent.getDataString() == null) {
                     // If there is not data, then we may have taken a photo
                     if (mCameraPhotoPath != null) {
                         // The camera writes to EXTRA_OUTPUT and returns no data, so the saved
                         // file: URI is returned instead.
                         Uri[] results = new Uri[]{Uri.parse(mCameraPhotoPath)};
                         mFilePathCallback.onReceiveValue(results);
                     }
                 } else {
                     // A picked file arrives as the intent's data URI.
                     String dataString = intent.getDataString();
                     if (dataString != null) {
                         Uri[] results = new Uri[]{Uri.parse(dataString)};
                         mFilePathCallback.onReceiveValue(results);
                     }
                 }
                 mFilePathCallback = null;
             }
    } 
    
    private final class JSInterface 
    {     	  
	 
    	 //登陆函数
          @JavascriptInterface
          public String login(String UserName, String UserPwd)
          {
        	  // Validates both fields first, toasts the matching message and returns an empty
        	  // string, so no request is sent for blank input.
        	  boolean bErr = false;
              String StrUrl = "";
              if (UserName == null || UserName.isEmpty())
              {
          			DisplayToast(errorinfoen[0]);
                    bErr = true;
              }
              else if (UserPwd == null || UserPwd.isEmpty())
              {
          			DisplayToast(errorinfoen[1]);
                    bErr = true;
              }

              if (bErr) {
            	  return StrUrl;
              }
              
              // The body is {"loginName":..., "password":...}. The reply must contain a boolean
              // success and, on success, api_key, email and roleName; otherwise getString throws
              // and the no-network message is shown.
              String SERVER_URL = serverurl + "login.do";
              String responseStr = "";
              
              try
              {
                  HttpPost PostRequest = new HttpPost(SERVER_URL);
                  JSONObject PostPara = new JSONObject();
                  PostPara.put("loginName", UserName);			
                  PostPara.put("password", UserPwd);
                  
                  StringEntity Entity = new StringEntity(PostPara.toString(), "utf-8");
                  HttpClient httpClient = new DefaultHttpClient();
                  PostRequest.setEntity(Entity);

                  HttpEntity httpEntity = httpClient.execute(PostRequest).getEntity();
                  responseStr = EntityUtils.toString(httpEntity);        
                  JSONObject resJsonObj = new JSONObject(responseStr);
                  if (resJsonObj.getBoolean("success")) {
                      // Credentials are kept, and written to the file unless this is the demo
                      // account, only after the server accepts them.
                      userid = UserName;
                      userpwd = UserPwd;
                      if (userid.equals("demo@solar-monitor.example")) {
                    	  bisdemo = true;
                      }
                      if (!bisdemo) {
                          SaveFile();
                      }
                      // Reset after the save decision so a later real login is saved again.
                      bisdemo = false;                                         
                      userkey = resJsonObj.getString("api_key");
                      stationuseremail = resJsonObj.getString("email");
                      rolename = resJsonObj.getString("roleName");
                      // Success returns the full asset URL of the station list for the page to
                      // load.
                      StrUrl = url + "stationlist.html";
                  }
                  else {
                	  // Only the listed message codes produce a toast: 200101 and 200103 show the
                	  // unknown-account message and 200106 the wrong-password message. Any other
                	  // failure returns an empty string without a message.
                	  String info = resJsonObj.getString("messageCode");
                      if (info.equals("200101") || info.equals("200103")){
                    	  DisplayToast(errorinfoen[2]);
                      }
                      if (info.equals("200106")) {
                    	  DisplayToast(errorinfoen[3]);
                      }
                      return StrUrl;
                  }               
              }
              catch (IOException | JSONException e)
              {
                	  // Any I/O or JSON failure, including a reply of the wrong shape, is reported
                	  // with the no-network message.
                	  DisplayToast(errorinfoen[4]);
                      return StrUrl;
              }
              return StrUrl;
          }
          
          //添加新的电站
          @JavascriptInterface
          public String addStation(String stainfo)
          {
        	  // Returns the relative page name on success or an empty string; see Savestation.
        	  return Savestation(stainfo);
          }
          
          @JavascriptInterface
          public String usersign(String username, String email, String password, String type) 
          {
        	 // Maps the empty failure result to null for the page; success gives the relative name
        	 // stationlist.html.
        	 String str = Saveusersign(username, email, password, type);
        	 return str.isEmpty() ? null : str; 	  
          }
          
          //设备类型列表
          @JavascriptInterface
          public String equipType()
          {
        	  String SERVER_URL = serverurl + "equipType.do";
              String responseStr = "";
              
              try
              {
                  // Only the api_key is sent; the reply is returned untouched.
                  HttpPost PostRequest = new HttpPost(SERVER_URL);
                  JSONObject PostPara = new JSONObject();
                  PostPara.put("api_key", userkey);
                      
                  StringEntity Entity = new StringEntity(PostPara.toString(), "utf-8");
                  HttpClient httpClient = new DefaultHttpClient();
                   
                  PostRequest.setEntity(Entity);

                  HttpEntity httpEntity = httpClient.execute(PostRequest).getEntity();
                  responseStr = EntityUtils.toString(httpEntity);
              }
              catch (IOException | JSONException e)
              {            
              }
              return responseStr;
          }
          
          //特定类型的设备品牌列表
          @JavascriptInterface
          public String equipBrand(String equiptype)
          {
        	  String SERVER_URL = serverurl + "equipBrand.do";
              String responseStr = "";
              
              try
              {
                  // Brands are filtered by equip_type_id, passed through as the page's string.
                  HttpPost PostRequest = new HttpPost(SERVER_URL);
                  JSONObject PostPara = new JSONObject();
                  PostPara.put("api_key", userkey);
                  PostPara.put("equip_type_id", equiptype);
                  
                  StringEntity Entity = new StringEntity(PostPara.toString(), "utf-8");
                  HttpClient httpClient = new DefaultHttpClient();
                  PostRequest.setEntity(Entity);

                  HttpEntity httpEntity = httpClient.execute(PostRequest).getEntity();
                  responseStr = EntityUtils.toString(httpEntity);
              }
              catch (IOException | JSONException e)
              {            
              }
              return responseStr;
          }
          
          //设备型号
          @JavascriptInterface
          public String equipModel(String equiptype, String equipbrand)
          {
        	  String SERVER_URL = serverurl + "equipModel.do";
              String responseStr = "";
              
              try
              {
                  // Models need both the type id and the brand, which is sent as factory_id.
                  HttpPost PostRequest = new HttpPost(SERVER_URL);
                  JSONObject PostPara = new JSONObject();
                  PostPara.put("api_key", userkey);
                  PostPara.put("equip_type_id", equiptype);
                  PostPara.put("factory_id", equipbrand);
                  
                  StringEntity Entity = new StringEntity(PostPara.toString(), "utf-8");
                  HttpClient httpClient = new DefaultHttpClient();
                  PostRequest.setEntity(Entity);

                  HttpEntity httpEntity = httpClient.execute(PostRequest).getEntity();
                  responseStr = EntityUtils.toString(httpEntity);
              }
              catch (IOException | JSONException e)
              {            
              }
              return responseStr;
          }
          
          //添加设备
          @JavascriptInterface
          public String addEquip(String equipsn, String equiptype, String equipbrand, String equipsize, String equipphase,String equipinitpower, String equippos)
          {
              // Adds equipment to the current station, so a station must have been selected first.
              // Success returns the equipment list page URL; anything else returns an empty
              // string.
              String StrUrl = "";
        	  String SERVER_URL = serverurl + "addEquip.do";
              String responseStr = "";
              
              try
              {
                  HttpPost PostRequest = new HttpPost(SERVER_URL);
                  JSONObject PostPara = new JSONObject();
                  PostPara.put("api_key", userkey);
                  PostPara.put("id", nowstationid);
                  PostPara.put("SN", equipsn);
                  PostPara.put("type", equiptype);
                  PostPara.put("brands", equipbrand);
                  PostPara.put("size", equipsize);
                  // phase is sent only for type "1", and equiptype must be non-null for this
                  // check.
                  if (equiptype.equals("1")) {
                	  PostPara.put("phase", equipphase);
                  }
                  // Missing values get defaults: initPower "0" and an empty position.
                  if (equipinitpower == null) {
                	  PostPara.put("initPower", "0");
                  }
                  else {
                	  PostPara.put("initPower", equipinitpower);
                  }
                  if (equippos == null) {
                	  PostPara.put("position", "");
                  }
                  else {
                	  PostPara.put("position", equippos);
                  }

                  
                  StringEntity Entity = new StringEntity(PostPara.toString(), "utf-8");
                  HttpClient httpClient = new DefaultHttpClient();
                  PostRequest.setEntity(Entity);

                  HttpEntity httpEntity = httpClient.execute(PostRequest).getEntity();
                  responseStr = EntityUtils.toString(httpEntity);        
                  JSONObject resJsonObj = new JSONObject(responseStr);
                  // The reply must carry a boolean success; without it the JSONException path
                  // returns an empty string.
                  if (resJsonObj.getBoolean("success")) {                 
                      StrUrl = url + "equiplist.html";
                  }
                  else {
                	 return StrUrl;
                  }                
              }
              catch (IOException | JSONException e)
              {
                      return StrUrl;
              }
              return StrUrl;
          }
          
          //地图上显示
          @JavascriptInterface
          public String gotostationmap(String stationName, String stationEmail,
        		  String stationId, String stationDayPower, 
        		  String stationStatus, String stationStreet,
        		  String stationLat, String stationLng, String stationPic)
          {
              // stationId is trimmed and must parse as an int. It becomes the current station, and
              // sendstationlistid also loads and caches that station's details before the map page
              // opens.
              String StrUrl = "";                                
              try {
                    JSONObject PostPara = new JSONObject();
                    String staid = stationId.trim();
                    int id = Integer.parseInt(staid);
                    nowstationid = id;
                    // Only display fields go into the JSON that stationMap later returns;
                    // stationEmail is not included.
                    PostPara.put("stationName", stationName);
                    PostPara.put("mstationDayPower", stationDayPower);
                    PostPara.put("mstationStatus", stationStatus);
                    PostPara.put("mstationStreet", stationStreet);
                    PostPara.put("mstationLat", stationLat);
                    PostPara.put("mstationLng", stationLng);
                    PostPara.put("mstationPic", stationPic);
                    // Its returned URL is discarded; the call is made here for the values it
                    // caches.
                    sendstationlistid(staid);
                    smapstationname = PostPara.toString();
                    StrUrl = url + "stationmap.html";
              } 
              catch (JSONException e) 
              {
              }       
              return StrUrl;
          }
          
          @JavascriptInterface
          public String stationMap()
          {
          	return smapstationname;
          }
          
          @JavascriptInterface
          public String gotostationuser(String useremail)
          {
        	  // A non-empty userInfo reply is stored in stationuser and the user page URL is
        	  // returned; an empty reply, as after a failed request, returns an empty string.
        	  String str = Getstationuser(useremail);
              if (!str.isEmpty()) {
            	  stationuser = str;
                  return url + "stationuser.html";
              }
              return "";
          }
          
          @JavascriptInterface
          public String getstationemail()
          {
        	  // Email of the logged-in account, taken from the login or sign-up reply.
        	  return stationuseremail;
          }
          
          @JavascriptInterface
          public String stationUser()
          {
        	  return stationuser;
          }
          
          public String Getstationuser(String useremail)
          {
              // Looks the user up by email alone, without an api_key, unlike userInfo.
              String SERVER_URL = serverurl + "userInfo.do";
              String responseStr = "";
              
              try
              {
                  HttpPost PostRequest = new HttpPost(SERVER_URL);
                  JSONObject PostPara = new JSONObject();
                  PostPara.put("email", useremail);
                  
                  StringEntity Entity = new StringEntity(PostPara.toString(), "utf-8");
                  HttpClient httpClient = new DefaultHttpClient();
                  PostRequest.setEntity(Entity);

                  HttpEntity httpEntity = httpClient.execute(PostRequest).getEntity();
                  responseStr = EntityUtils.toString(httpEntity);            
              }
              catch (IOException | JSONException e)
              {
              }
              return responseStr;
          }
          
          //用户个人注册
          @JavascriptInterface
          public String Saveusersign(String username, String email, String password, String type) 
          {
        	  // A successful sign-up also starts a session: the key, email and role are stored as
        	  // after login, but the credentials are not saved to the file, and the page name
        	  // returned is relative.
        	  String StrUrl = "";
              String SERVER_URL = serverurl + "signup.do";
              String responseStr = "";
              
              try
              {
                  HttpPost PostRequest = new HttpPost(SERVER_URL);
                  JSONObject PostPara = new JSONObject();
                  PostPara.put("name", username);
                  PostPara.put("email", email);
                  PostPara.put("userPwd", password);
                  PostPara.put("type", type);
                  
                  // The user object is nested as a JSON string, not an object, so the body looks
                  // like {"user":"{\"name\":\"a\",\"email\":\"b\",...}"}.
                  JSONObject PostPara1 = new JSONObject();
                  PostPara1.put("user", PostPara.toString());
                  
                  StringEntity Entity = new StringEntity(PostPara1.toString(), "utf-8");
                  HttpClient httpClient = new DefaultHttpClient();
                  PostRequest.setEntity(Entity);

                  HttpEntity httpEntity = httpClient.execute(PostRequest).getEntity();
                  responseStr = EntityUtils.toString(httpEntity);        
                  JSONObject resJsonObj = new JSONObject(responseStr);
                  if (resJsonObj.getBoolean("success")) {
                      // The key field here is apiKey, while login reads api_key.
                      userkey = resJsonObj.getString("apiKey");
                      stationuseremail = resJsonObj.getString("email");
                      rolename = resJsonObj.getString("roleName");
                      StrUrl = "stationlist.html";
                      
                  }
                  else {
                	  String info = resJsonObj.getString("messageCode");

                      // The codes 200102, 200109 and 200110 map to the email-taken, account-taken
                      // and phone-taken messages; any other failure returns an empty string
                      // without a message.
                      if (info.equals("200102")) {
                    	  DisplayToast(errorinfoen[5]);
                      }
                      if (info.equals("200109")) {
                    	  DisplayToast(errorinfoen[6]);
                      }
                      if (info.equals("200110")) {
                    	  DisplayToast(errorinfoen[7]);
                      }
                      return StrUrl;
                  }               
              }
              catch (IOException | JSONException e)
              {
                      return StrUrl;
              }
              return StrUrl;          	  
          }
  
          //保存电站信息
          public String Savestation(String stainfo) 
          {
              // stainfo must be the text of a JSON object; api_key is added to it and the whole
              // object is posted. Malformed stainfo lands in the catch and gives an empty string.
              String SERVER_URL = serverurl + "addStation.do";
              String StrUrl="";
              String responseStr = "";
              
              try
              {
                  HttpPost PostRequest = new HttpPost(SERVER_URL);
                  
                  JSONObject PostPara = new JSONObject(stainfo);
                  PostPara.put("api_key", userkey);
                      
                  StringEntity Entity = new StringEntity(PostPara.toString(), "utf-8");
                  HttpClient httpClient = new DefaultHttpClient();
                   
                  PostRequest.setEntity(Entity);

                  HttpEntity httpEntity = httpClient.execute(PostRequest).getEntity();
                  responseStr = EntityUtils.toString(httpEntity);        
                  JSONObject resJsonObj = new JSONObject(responseStr);
                  if (resJsonObj.getBoolean("success")) {
                      // A relative page name, unlike the full URL that login returns.
                      StrUrl = "stationlist.html";
                  }
                  else {
                	 return StrUrl;
                  }               
              }
              catch (IOException | JSONException e)
              {
             }
             return StrUrl;
          }

          //电站注册
          @JavascriptInterface
          public String gotostationsign() 
          {
        	  // rolename must already be set by a login or sign-up. The installer role gets a
        	  // toast and an empty string; every other role gets the station sign-up page.
        	  if (rolename.equals("安装商")) {
        		  DisplayToast("安装商或集成商不能直接注册电站！");
        		  return "";
        	  }
        	  return url + "stationsign.html";
          }
          
          //电站列表查询
          @JavascriptInterface
          public String stationlist(String offset, String number) 
          {
        	  // Remembers the requested page as strings, then both must parse as ints; for example
        	  // offset "20" and number "20" send offset 20 and rows 20.
        	  soffset = offset;
        	  snumber = number;
          	int ioffset = Integer.parseInt(soffset); 
            int inumber = Integer.parseInt(snumber);
    		return GetStationlist(ioffset, inumber);
          }
          
          @JavascriptInterface   
          public String htmlcalljava2()  
          {  
        	  // Builds a one-field JSON object locally with a fixed api_key value; no request is
        	  // made.
        	  JSONObject PostPara = new JSONObject();
        	  try {
                  PostPara.put("api_key", "www.163.com");
			} catch (JSONException e) {

			}
            return PostPara.toString(); 
          } 
          
          public String GetStationlist(int offset, int number)
          {
              String SERVER_URL = serverurl + "stationList.do";
              String responseStr = "";
              
              try
              {
                  HttpPost PostRequest = new HttpPost(SERVER_URL);
                  JSONObject PostPara = new JSONObject();
                  PostPara.put("api_key", userkey);
                  PostPara.put("offset", offset);
                  PostPara.put("rows", number);
                  // Each filter is added only when set and non-empty, so clearing it through
                  // gotostationlist with empty strings drops it from the query. Filters stay in
                  // force for later pages until changed.
                  if (serstationname != null && !serstationname.isEmpty()) {
                	  PostPara.put("stationName", serstationname);
                  }
                  if (serequname != null && !serequname.isEmpty()) {
                	  PostPara.put("equipSn", serequname);
                  }
                  if (serstate != null && !serstate.isEmpty()) {
                	  PostPara.put("station_status", serstate);
                  }
                  StringEntity Entity = new StringEntity(PostPara.toString(), "utf-8");
                  HttpClient httpClient = new DefaultHttpClient();
                   
                  PostRequest.setEntity(Entity);

                  HttpEntity httpEntity = httpClient.execute(PostRequest).getEntity();
                  responseStr = EntityUtils.toString(httpEntity);        
              }
              catch (IOException | JSONException e)
              {
              }
              return responseStr;
          }
          
          
          //获取电站所属的时区
          @JavascriptInterface
          public String timezone()
          {
              String SERVER_URL = serverurl + "timezone.do";
              String responseStr = "";
              
              try
              {
                  HttpPost PostRequest = new HttpPost(SERVER_URL);
                  JSONObject PostPara = new JSONObject();
                  PostPara.put("api_key", userkey);
                      
                  StringEntity Entity = new StringEntity(PostPara.toString(), "utf-8");
                  HttpClient httpClient = new DefaultHttpClient();
                   
                  PostRequest.setEntity(Entity);

                  HttpEntity httpEntity = httpClient.execute(PostRequest).getEntity();
                  responseStr = EntityUtils.toString(httpEntity);
                  // 去掉第一个单引号
                  int index = responseStr.indexOf("'");
                  // Only the first quote is removed; for example 'a'b becomes a'b. With no quote,
                  // index is -1 and the text is left unchanged.
                  if (index >= 0) {
                	  responseStr = responseStr.substring(0, index) + responseStr.substring(index + 1);
                  }
              }
              catch (IOException | JSONException e)
              {            
              }
              return responseStr;
          }
      
	     
          //根据地区id查询地址信息
          @JavascriptInterface
          public String areainfo(String areaid)
          {
              String SERVER_URL = serverurl + "address.do";
              String responseStr = "";
              
              try
              {
                  // Looks up address data for one area id, passed through unparsed.
                  HttpPost PostRequest = new HttpPost(SERVER_URL);
                  JSONObject PostPara = new JSONObject();
                  PostPara.put("api_key", userkey);
                  PostPara.put("areaid", areaid);
                  
                  StringEntity Entity = new StringEntity(PostPara.toString(), "utf-8");
                  HttpClient httpClient = new DefaultHttpClient();
                  PostRequest.setEntity(Entity);

                  HttpEntity httpEntity = httpClient.execute(PostRequest).getEntity();
                  responseStr = EntityUtils.toString(httpEntity);        
              }
              catch (IOException | JSONException e)
              {            
              }
              return responseStr;
          }
     
          //在电站列表中选择电站后跳转页面
          @JavascriptInterface
          public String sendstationlistid(String stationid)
          {
              String StrUrl = "";
          	  // The trimmed id must parse as an int; zero or negative ids return an empty string
          	  // without any request.
          	  String staid = stationid.trim();
              int id = Integer.parseInt(staid);
              if (id > 0)
              {
            	  // On a non-empty detail reply the station becomes current and three replies are
            	  // cached for the station view: details, overview_1, and overview_3 with type 1,
            	  // chart type 1 and an empty time. stationDetail.do is requested a second time
            	  // for the cached copy.
            	  if (stationdetail(id) != "") {
            		  nowstationid = id;
            		  default_station = stationdetail(id);
                      default_detailstation = overview_1(id);
                      default_stationpower = overview_3(id,1,1,""); 
                      StrUrl = url + "stationview.html";
            	  }
            	  else {
            		  return StrUrl;
            	  }
              }
              else {
            	  return StrUrl;
              }
              return StrUrl;
          }
          
          @JavascriptInterface
          public String stationdetail() 
          {
              // Returns the detail cached by sendstationlistid, or null if no station has been
              // opened.
              return default_station;
          }
          
          @JavascriptInterface
          public String overview_1() 
          {
              return default_detailstation;
          }
          
          @JavascriptInterface
          public String overview_2() 
          {
              // Returns default_stationpower, which sendstationlistid fills from overview_3.do
              // rather than overview_2.do.
              return default_stationpower;
          }
          
          //获取电站数据
          @JavascriptInterface   
          public String overview_1(int stationid)  
          {  
              // Fetches overview_1.do for any station id; sendstationlistid caches this result for
              // the no-argument getter.
              String SERVER_URL = serverurl + "overview_1.do";
              String responseStr = "";
              
              try
              {
                  HttpPost PostRequest = new HttpPost(SERVER_URL);
                  JSONObject PostPara = new JSONObject();
                  PostPara.put("api_key", userkey);
                  PostPara.put("id", stationid);
                      
                  StringEntity Entity = new StringEntity(PostPara.toString(), "utf-8");
                  HttpClient httpClient = new DefaultHttpClient();
                  PostRequest.setEntity(Entity);

                  HttpEntity httpEntity = httpClient.execute(PostRequest).getEntity();
                  responseStr = EntityUtils.toString(httpEntity);            
              }
              catch (IOException | JSONException e)
              {
              }
              return responseStr;
          } 
          
          //电站首页 overview_2接口
          public String overview_2(int stationid, int type, String date)
          {
              // Not exposed to JavaScript; the two stationchart methods call it with the current
              // station.
              String SERVER_URL = serverurl + "overview_2.do";
              String responseStr = "";
              
              try
              {
                  HttpPost PostRequest = new HttpPost(SERVER_URL);
                  JSONObject PostPara = new JSONObject();
                  PostPara.put("api_key", userkey);
                  PostPara.put("id", stationid);
                  PostPara.put("chartType", type);
                  PostPara.put("time", date);
                  StringEntity Entity = new StringEntity(PostPara.toString(), "utf-8");
                  HttpClient httpClient = new DefaultHttpClient();
                  PostRequest.setEntity(Entity);

                  HttpEntity httpEntity = httpClient.execute(PostRequest).getEntity();
                  responseStr = EntityUtils.toString(httpEntity);            
              }
              catch (IOException | JSONException e)
              {
              }
              return responseStr;
          }
          
          //默认电站首页chart
          @JavascriptInterface
          public String stationchart()
          {
        	  // Default chart: chartType 0 with an empty time.
        	  return overview_2(nowstationid,0,"");
          }
          
          //选择电站首页chart 接口overview_2
          @JavascriptInterface
          public String stationchart(String itype, String date)
          {
        	  itype.trim();
        	  // itype must parse as an int; for example "2" requests chartType 2 for the current
        	  // station.
        	  return overview_2(nowstationid,Integer.parseInt(itype),date);
          }
          
          //电站首页 overview_3接口
          @JavascriptInterface
          public String overview_3(int stationid, int type, int charttype, String date)
          {
              // Sends both type and chartType; sendstationlistid uses 1 and 1 with an empty time.
              String SERVER_URL = serverurl + "overview_3.do";
              String responseStr = "";
              
              try
              {
                  HttpPost PostRequest = new HttpPost(SERVER_URL);
                  JSONObject PostPara = new JSONObject();
                  PostPara.put("api_key", userkey);
                  PostPara.put("id", stationid);
                  PostPara.put("type", type);                
                  PostPara.put("chartType", charttype);
                  PostPara.put("time", date);
                  StringEntity Entity = new StringEntity(PostPara.toString(), "utf-8");
                  HttpClient httpClient = new DefaultHttpClient();
                  PostRequest.setEntity(Entity);

                  HttpEntity httpEntity = httpClient.execute(PostRequest).getEntity();
                  responseStr = EntityUtils.toString(httpEntity);            
              }
              catch (IOException | JSONException e)
              {
              }
              return responseStr;
          }

          @JavascriptInterface
          public String weather()
          {
        	  // Weather for the current station; with none selected the id sent is 0.
        	  return weather(nowstationid);
          }
          
          //天气接口
          public String weather(int stationid)
          {
              String SERVER_URL = serverurl + "weather.do";
              String responseStr = "";
              
              try
              {
                  HttpPost PostRequest = new HttpPost(SERVER_URL);
                  JSONObject PostPara = new JSONObject();
                  PostPara.put("api_key", userkey);
                  PostPara.put("id", stationid);                
                  
                  StringEntity Entity = new StringEntity(PostPara.toString(), "utf-8");
                  HttpClient httpClient = new DefaultHttpClient();
                  PostRequest.setEntity(Entity);

                  HttpEntity httpEntity = httpClient.execute(PostRequest).getEntity();
                  responseStr = EntityUtils.toString(httpEntity);            
              }
              catch (IOException | JSONException e)
              {
              }
              return responseStr;
          }

          
          @JavascriptInterface
          public String gotostationlist() 
          {
              // Leaves the current search filters in place, unlike the three-argument version.
              return url + "stationlist.html";
          }
          
          @JavascriptInterface
          public String gotostationlist(String stationname, String equid, String state)
          {
              // Stores the search filters that GetStationlist applies; passing empty strings
              // clears them.
              serstationname = stationname;
              serequname = equid;
              serstate = state;
              return url + "stationlist.html";
          }
          
          @JavascriptInterface
          public String gotostationdetail() 
          {
              return url + "stationdetail.html";
          }
          
          @JavascriptInterface
          public String gotostationview() 
          {
              return url + "stationview.html";
          }
          
          @JavascriptInterface
          public String gotostationchart() 
          {
              return url + "stationchart.html";
          }
          
          @JavascriptInterface
          public String gotoequiplist() 
          {
        	  // Makes the list the route back into equipment details.
        	  bisleft = true;
              return url + "equiplist.html";
          }
          
          @JavascriptInterface
          public String gotoequipdetail() 
          {
        	  // Routes to the detail or export page depending on the last equipment page chosen.
        	  // After gotoequipexport it keeps returning the export page until gotoequiplist or
        	  // gotobackequipdetail resets the flag.
        	  if (bisleft) {
        		  return url + "equipdetail.html";
        	  }
        	  else {
        		  return gotoequipexport();
        	  }
          }
          
          @JavascriptInterface
          public String gotobackequipdetail() 
          {
        	  // Coming back from export restores the detail route.
        	  bisleft = true;        	  
        	  return url + "equipdetail.html";
          }
          
          @JavascriptInterface
          public String gotoequipexport() 
          {
        	  // Records that export is now the route taken by gotoequipdetail.
        	  bisleft = false;
              return url + "equipexport.html";
          }
          
          @JavascriptInterface
          public String gotoequipchart() 
          {
              return url + "equipchart.html";
          }
          
          @JavascriptInterface
          public String gotoequipfault() 
          {
              return url + "equipfault.html";
          }
          
          //电站详情接口
          public String stationdetail(int stationid)
          {
              // Detail fetch used by sendstationlistid, where an empty result means the station is
              // not opened.
              String SERVER_URL = serverurl + "stationDetail.do";
              String responseStr = "";
              
              try
              {
                  HttpPost PostRequest = new HttpPost(SERVER_URL);
                  JSONObject PostPara = new JSONObject();
                  PostPara.put("api_key", userkey);
                  PostPara.put("id", stationid);
                      
                  StringEntity Entity = new StringEntity(PostPara.toString(), "utf-8");
                  HttpClient httpClient = new DefaultHttpClient();
                  PostRequest.setEntity(Entity);

                  HttpEntity httpEntity = httpClient.execute(PostRequest).getEntity();
                  responseStr = EntityUtils.toString(httpEntity);            
              }
              catch (IOException | JSONException e)
              {
              }
              return responseStr;
          }
          
          //设备列表接口1
          @JavascriptInterface
          public String equiplist(int offset, int rows)
          {
        	  // Lists equipment of the current station with listType 1 and equType 1, and keeps a
        	  // copy in default_equiplist.
        	  default_equiplist =  equiplist(nowstationid, 1, 1, offset, rows);
        	  return (default_equiplist != "") ? default_equiplist : "";
          }

          @JavascriptInterface
          public String equiplist(int stationid, int listtype, int equtype, int offset, int rows)
          {
              // Also exposed directly, so a page can choose the station, list type and equipment
              // type itself.
              String SERVER_URL = serverurl + "equipList.do";
              String responseStr = "";
              
              try
              {
                  HttpPost PostRequest = new HttpPost(SERVER_URL);
                  JSONObject PostPara = new JSONObject();
                  PostPara.put("api_key", userkey);
                  PostPara.put("id", stationid);
                  PostPara.put("listType", listtype);
                  PostPara.put("equType", equtype);
                  PostPara.put("offset", offset);
                  PostPara.put("rows", rows);
                      
                  StringEntity Entity = new StringEntity(PostPara.toString(), "utf-8");
                  HttpClient httpClient = new DefaultHttpClient();
                  PostRequest.setEntity(Entity);

                  HttpEntity httpEntity = httpClient.execute(PostRequest).getEntity();
                  responseStr = EntityUtils.toString(httpEntity);            
              }
              catch (IOException | JSONException e)
              {
              }
              return responseStr;
          }
          
          //设备详情
          @JavascriptInterface
          public String equipdetail(String equid) 
          {
        	  equid.trim();
        	  // On a non-empty reply the serial becomes the current equipment and the detail page
        	  // URL is returned; the reply is kept for getequipdetail.
        	  equipdetail = Getequipdetail(equid);
        	  if (equipdetail != "") {
        		  nowequipid = equid;
        		  return url + "equipdetail.html";
        	  }
        	  else {
        		  return "";
        	  }
          }
          
          //设备详情接口1
          @JavascriptInterface
          public String getequipdetail() 
          {
        	  // Returns the reply cached by the last equipdetail call, or an empty string before
        	  // any.
        	  return equipdetail;
          }
          
          public String Getequipdetail(String equid)
          {
        	  String SERVER_URL = serverurl + "equipDetail.do";
              String responseStr = "";
              
              try
              {
                  HttpPost PostRequest = new HttpPost(SERVER_URL);
                  JSONObject PostPara = new JSONObject();
                  PostPara.put("api_key", userkey);
                  // Equipment is addressed by serial number SN, not by a numeric id.
                  PostPara.put("SN", equid);
                      
                  StringEntity Entity = new StringEntity(PostPara.toString(), "utf-8");
                  HttpClient httpClient = new DefaultHttpClient();
                  PostRequest.setEntity(Entity);

                  HttpEntity httpEntity = httpClient.execute(PostRequest).getEntity();
                  responseStr = EntityUtils.toString(httpEntity);            
              }
              catch (IOException | JSONException e)
              {
              }
              return responseStr;
          }
          
          //设备异常接口
          @JavascriptInterface
          public String equipMistake(int equtype, String equid, String begintime, int offset, int rows)
          {
              String SERVER_URL = serverurl + "equipMistake.do";
              String responseStr = "";
              
              try
              {
                  HttpPost PostRequest = new HttpPost(SERVER_URL);
                  JSONObject PostPara = new JSONObject();
                  PostPara.put("api_key", userkey);
                  PostPara.put("equType", equtype);
                  // SN goes as a one-element JSON array, unlike the single string that the detail
                  // and chart calls send.
                  JSONArray arr = new JSONArray();
                  arr.put(0, equid);
                  PostPara.put("SN", arr);
                  PostPara.put("beginTime", begintime);                 
                  PostPara.put("offset", offset);
                  PostPara.put("rows", rows);
                  
                  StringEntity Entity = new StringEntity(PostPara.toString(), "utf-8");
                  HttpClient httpClient = new DefaultHttpClient();
                  PostRequest.setEntity(Entity);

                  HttpEntity httpEntity = httpClient.execute(PostRequest).getEntity();
                  responseStr = EntityUtils.toString(httpEntity);            
              }
              catch (IOException | JSONException e)
              {
              }
              return responseStr;
          }
          
          //设备异常接口
          @JavascriptInterface
          public String equipfault(String date)
          {
        	  // Fault list of the current equipment starting at date, with equipment type 1 and
        	  // the first 30 rows.
        	  return equipMistake(1, nowequipid, date, 0, 30);
          }
          
          //设备曲线接口
          @JavascriptInterface
          public String equipchart()
          {
        	  // Default chart: time type 1, empty time, equipment type 1 and type 1.
        	  return equipDetailChart(nowequipid, 1,"",1,1);
          }
          
          
          
          //设备曲线接口
          @JavascriptInterface
          public String equipchart(String itype, String date,String charttype)
          {
        	  itype.trim();
        	  charttype.trim();
        	  // itype and charttype must parse as ints; the equipment type is fixed at 1.
        	  return equipDetailChart(nowequipid, Integer.parseInt(itype), date, 1, Integer.parseInt(charttype));
          }
          
          //设备曲线2接口
          @JavascriptInterface
          public String equipDetailChart(String equid, int timetype, String time, int equiptype, int type)
          {
              String SERVER_URL = serverurl + "equipDetailChart.do";
              String responseStr = "";
              
              try
              {
                  HttpPost PostRequest = new HttpPost(SERVER_URL);
                  JSONObject PostPara = new JSONObject();
                  PostPara.put("api_key", userkey);
                  PostPara.put("SN", equid);
                  PostPara.put("timeType", timetype);
                  PostPara.put("time", time);
                  PostPara.put("equipType", equiptype);
                  PostPara.put("type", type);
      
                  StringEntity Entity = new StringEntity(PostPara.toString(), "utf-8");
                  HttpClient httpClient = new DefaultHttpClient();
                  PostRequest.setEntity(Entity);

                  HttpEntity httpEntity = httpClient.execute(PostRequest).getEntity();
                  responseStr = EntityUtils.toString(httpEntity);            
              }
              catch (IOException | JSONException e)
              {
              }
              return responseStr;
          }

          
          //设备曲线接口
          @JavascriptInterface
          public String equipChart(int stationid, String equid, int timetype, String time, int equiptype, int type)
          {
              // Same parameters as equipDetailChart plus the station id, posted to equipChart.do.
              String SERVER_URL = serverurl + "equipChart.do";
              String responseStr = "";
              
              try
              {
                  HttpPost PostRequest = new HttpPost(SERVER_URL);
                  JSONObject PostPara = new JSONObject();
                  PostPara.put("api_key", userkey);
                  PostPara.put("id", stationid);
                  PostPara.put("SN", equid);
                  PostPara.put("timeType", timetype);
                  PostPara.put("time", time);
                  PostPara.put("equipType", equiptype);
                  PostPara.put("type", type);
      
                  StringEntity Entity = new StringEntity(PostPara.toString(), "utf-8");
                  HttpClient httpClient = new DefaultHttpClient();
                  PostRequest.setEntity(Entity);

                  HttpEntity httpEntity = httpClient.execute(PostRequest).getEntity();
                  responseStr = EntityUtils.toString(httpEntity);            
              }
              catch (IOException | JSONException e)
              {
              }
              return responseStr;
          }
          
          //用户信息
          @JavascriptInterface
          public String gotouserinfo() 
          {
              return url + "userinfo.html";
          }
          
          //用户信息接口
          @JavascriptInterface
          public String userInfo()
          {
              // Returns the signed-in user's record, identified only by api_key.
              String SERVER_URL = serverurl + "userInfo.do";
              String responseStr = "";
              
              try
              {
                  HttpPost PostRequest = new HttpPost(SERVER_URL);
                  JSONObject PostPara = new JSONObject();
                  PostPara.put("api_key", userkey);
                      
                  StringEntity Entity = new StringEntity(PostPara.toString(), "utf-8");
                  HttpClient httpClient = new DefaultHttpClient();
                  PostRequest.setEntity(Entity);

                  HttpEntity httpEntity = httpClient.execute(PostRequest).getEntity();
                  responseStr = EntityUtils.toString(httpEntity);            
              }
              catch (IOException | JSONException e)
              {
              }
              return responseStr;
          }
          
          //发送找回密码邮件
          public String SendForgetPwd(String loginid)
          {
              // Posts only the email, with no api_key.
              String SERVER_URL = serverurl + "sendForgetPwdEmail.do";
              String responseStr = "";
              
              try
              {
                  HttpPost PostRequest = new HttpPost(SERVER_URL);
                  JSONObject PostPara = new JSONObject();
                  PostPara.put("email", loginid);
                      
                  StringEntity Entity = new StringEntity(PostPara.toString(), "utf-8");
                  HttpClient httpClient = new DefaultHttpClient();
                  PostRequest.setEntity(Entity);

                  HttpEntity httpEntity = httpClient.execute(PostRequest).getEntity();
                  responseStr = EntityUtils.toString(httpEntity);            
              }
              catch (IOException | JSONException e)
              {
              }
              return responseStr;        	  
          }
          
          //登出
          @JavascriptInterface
          public String signup() 
          {
              // Logs out: it clears the key, credentials, current station and equipment, and
              // cached replies, then saves the empty account. The file then holds 1^^^, which
              // GetFileData splits to just ["1"], so the next launch starts at the login page.
              userkey = null;
              userid = "";
              userpwd = "";
              nowstationid = 0;
              default_stationchart = "";
              default_equipchart = "";
              default_equipfault = "";
              default_equiplist = "";
              equipdetail = "";
              nowequipid = "";
        	  SaveFile();
              return url + "index.html";
          }
          
          @JavascriptInterface
          public String signback() 
          {
              // Returns to the station list without clearing anything.
              return url + "stationlist.html";
          }
          
          @JavascriptInterface
          public void forgetpwd(String id) 
          {          	  
        	  id.trim();
        	  // Empty ids send nothing; otherwise the reset request is sent, and because the
        	  // method returns void its reply never reaches the page.
        	  if (id.isEmpty()) {
        		  return;
        	  }              
              else {              	  
            	  String info =  SendForgetPwd(id);
            	  if (info.isEmpty()) {
            		  return;
            	  }
            	  else {
            		  return;
            	  }
              }
          }
          
          @JavascriptInterface
          public String demologin() 
          {
        	  // Setting bisdemo before login keeps the demo account out of the saved-account file.
        	  bisdemo = true;
        	  return login("demo@solar-monitor.example", "DEMO_PASSWORD");
          }
 }
    
    private boolean IniFile() {
    	
    	// Locates the account file in the app's private files directory, records its path and
    	// writes an initial empty record when the file is absent. Returns whether the file already
    	// existed.
    	String strfile = "solarprotalconfig.txt";
    	String filepath = getFilesDir().toString() + "/" +strfile;
    	pubfilepath = filepath;
    	
    	File file = new File(filepath);
        if (!file.exists()) {
        	
            SaveFile();
            return false;
        }              
        else {              	  
        	      return true;
        }    	
    }
	
    private void SaveFile() {
    	
    	// The record format is 1^id^password^, so for id a and password b the file holds 1^a^b^.
    	// MODE_PRIVATE replaces any earlier content, and write failures are ignored.
    	String savestr = "1^";
    	savestr += userid + "^";
    	savestr += userpwd + "^";
    	                                
        String strfile = "solarprotalconfig.txt";
        
        FileOutputStream outStream;
    	try 
    	{
    		outStream = this.openFileOutput(strfile, MODE_PRIVATE);
    		
    		try 
        	{	
    			outStream.write(savestr.getBytes());
    			outStream.close();
        	} catch (IOException e) {
        	}//写入数据      	        	
        	
    	} 
    	catch (FileNotFoundException e1) 
    	{
    	}
    	
	}
    
    //获取文件中保存的上一次账号和密码
    private void GetFileData() {
    	// Reads the whole account file and accepts it only when it splits on ^ into exactly three
    	// parts starting with 1. Split drops trailing empty parts, so 1^a^b^ gives [1, a, b] and
    	// is accepted, while an empty id or password, or a ^ inside either, changes the count and
    	// the record is ignored.
    	String strfile = "solarprotalconfig.txt";
    	
    	FileInputStream inStream;
    	try 
    	{
    		inStream = this.openFileInput(strfile);
    		
    		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
    		byte[] buffer = new byte[102];
            int len;
    		try 
        	{
    			// Reads in chunks until the end of the stream.
    			while((len = inStream.read(buffer)) > 0)
    			{
                    outStream.write(buffer, 0, len);
    			}
    			// Decoded with the platform default charset, the same one SaveFile's getBytes()
    			// used when writing.
    			String str = outStream.toString();
    			if (str != "")  {
    				String[] strs = str.split("\\^");
    				if (strs[0].equals("1") && strs.length == 3) {
    					//找到记录 赋给相应变量
    			        userid = strs[1];
    			        userid.trim();
    			        userpwd.trim();
    			        userpwd = strs[2];
    				}
    				
    			}
    			inStream.close();
        	} 
    		catch (IOException e) {    		
        	    // A read or open failure is treated as no saved account, which leads onCreate to
        	    // the login page.
        	    userid = ""; 
        	    userpwd = "";
        	}
        	
    	} 
    	catch (FileNotFoundException e) 
    	{
    	    userid = ""; 
    	    userpwd = "";
    	}    	
    }
    
    private void IniData()
    {
    	GetFileData();
    }
    
    private void dialog(String errorinfo) {
		 //创建一个AlertDialog
		  AlertDialog.Builder builder = new AlertDialog.Builder(this);
		  //设置AlertDialog属性
		  builder.setMessage(errorinfo);
		  // A modal error box whose OK and Cancel buttons both just dismiss it.
		  builder.setTitle("Error");
		  builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		   public void onClick(DialogInterface dialog, int which) {
		    dialog.dismiss();
		   }
		  });
		  builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		   public void onClick(DialogInterface dialog, int which) {
		    dialog.dismiss();
		   }
		  });
		  //显示AlertDialog
		  builder.create().show();
	}
    
    @Override
    public void onConfigurationChanged(Configuration newConfig){ //当横竖屏切换时会执行
        // Called instead of recreating the activity only for changes the manifest declares as
        // handled; delegating to the superclass leaves the WebView and all session fields as they
        // are.
        super.onConfigurationChanged(newConfig);
    }
}

/*
 * Turns app actions into HTTP requests: registration and login, farms, products and rebate
 * applications, likes, essays and comments, the home banner, contacts, chat counters, groups, cart
 * and orders, balance, profile, phone codes, WeChat login, position updates and settings. Most
 * methods fill a parameter map and build an endpoint under URL_BASE, with ids, page numbers and
 * types formatted into the query string or path. They then pass the map, the URL, the caller's
 * requestCode and OnHttpResponseListener to the HttpManager singleton and return nothing.
 * getBaiduPoint and wxgetopenid target URLs outside URL_BASE. upFile posts a multipart body on an
 * OkHttp client from HttpManager and reports through an OkHttp Callback. getHttpBitmap downloads
 * and decodes an image synchronously, blocking the thread that calls it.
 */
package com.cyremex.weareouting.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cyremex.weareouting.model.Essay;
import com.cyremex.weareouting.model.Farm;
import com.cyremex.weareouting.model.ImUser;
import com.cyremex.weareouting.model.JimGroup;
import com.cyremex.weareouting.model.Product;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.manager.HttpManager;
import zuo.biao.library.model.Parameter;
import zuo.biao.library.util.SettingUtil;
import com.cyremex.weareouting.util.StringUtil;

/**请求服务器接口工具类，这里面都是客户端向服务器传送或请求数据
 */
public class HttpRequest {

	//常量<<<<<<<<<<<<<<<<<<<<
	public static final long UID = 1145233512794738692L;
	public static final int USER_LIST_RANGE_ALL = 0;
	public static final int USER_LIST_RANGE_RECOMMEND = 1;
	/**
	 * MYORDER_LIST_RANGE_ALL and PRODUCT_LIST_ALL share the value 2, so a received 2 does not by
	 * itself tell which of the two constants a caller meant.
	 */
	public static final int MYORDER_LIST_RANGE_ALL=2;
	public static final int PRODUCT_LIST_ALL = 2;//所有商品
	/**
	 * Key name for a page-number parameter; the list methods in this class instead put their page
	 * into the query string under the name "page".
	 */
	public static final String PAGE_NUM = "pageNum";//请求数据时的当前页码参数key
	/**
	 * Read once when the class initializes, because the field is static final; if SettingUtil
	 * later reports a different server address, the endpoints built here keep using the first
	 * value until the process restarts.
	 */
	public static final String URL_BASE = SettingUtil.getCurrentServerAddress();

	//user用户相关<<<<<<<<<<<<<<<<<<<<

	/**注册
	 * 
	 * @param recommendId
	 * @param account
	 * @param password
	 * @param city
	 * @param lon
	 * @param lat
	 * @param requestCode
	 * @param listener
	 */
	public static void register(String recommendId,String account, String password,String city,String lon,String lat ,int requestCode, OnHttpResponseListener listener) {
		// Every argument is stored as given, including null, so what the server receives for a
		// missing value depends on how HttpManager serializes null entries.
		Map<String, Object> request = new HashMap<String, Object>();

		request.put("recommendId",recommendId );
		request.put("account",account );
		request.put("password",password );
		request.put("city",city );
		request.put("lon",lon );
		request.put("lat", lat);

		// With a base of B the request goes to "B/mobilelogin/register"; the same post overload
		// with the flag true is used by most body-carrying writes in this class.
		String url = String.format("%s/mobilelogin/register", URL_BASE);
		HttpManager.getInstance().post(request, url, true, requestCode, listener);
	}
	
	

	/**登录
	 * @param pn
	 * @param pwd
	 * @param lon
	 * @param lat
	 * @param citys
	 * @param requestCode
	 * @param listener
	 */
	public static void login(String pn, String pwd,String lon,String lat,String citys, int requestCode, OnHttpResponseListener listener) {
			Map<String, Object> request = new HashMap<String, Object>();
			// The phone-number argument travels under the key "username", which is what the login
			// endpoint reads; the password goes under "password" unchanged.
			request.put("username", pn);
			request.put("password", pwd);
			// lon and lat must be non-null because equals is called on them; the string "0" is
			// sent as an empty string, so a lon of "0" becomes "" while "112.9" passes through as
			// is.
			request.put("lon",lon.equals("0")?"":lon );
		    request.put("lat", lat.equals("0")?"":lat);

			request.put("city",citys);

			String url = String.format("%s/mobilelogin/login", URL_BASE);
			HttpManager.getInstance().post(request, url, true, requestCode, listener);
		}
	
	/**登录
	 * @param pn
	 * @param pwd
	 * @param requestCode
	 * @param listener
	 */
	public static void login2(String pn, String pwd, int requestCode, OnHttpResponseListener listener) {
			// Hits the same login endpoint as login but sends only credentials, with no lon, lat
			// or city keys in the map.
			Map<String, Object> request = new HashMap<String, Object>();
			request.put("username", pn);
			request.put("password", pwd);

			String url = String.format("%s/mobilelogin/login", URL_BASE);
			HttpManager.getInstance().post(request, url, true, requestCode, listener);
		}
	
	//农场接口<<<<<<<<<<<<<<<<<<<<
	
	/**实时获取农场列表（地理位置）下一页
	 * @param wefarm
	 * @param isMy
	 * @param fftype
	 * @param page
	 * @param requestCode
	 * @param listener
	 */
	public static void getFarmList( Farm wefarm,int isMy, int fftype,int page, int requestCode, OnHttpResponseListener listener) {
		Map<String, Object> request = new HashMap<String, Object>();
		// getLon and getLat must return non-null strings; a value of exactly "0" is replaced with
		// a fixed fallback, "28.2405" for lon and "113.0093" for lat, the same pair getProductList
		// uses.
		String lon = wefarm.getLon().equals("0")?"28.2405":wefarm.getLon();
	    String lat = wefarm.getLat().equals("0")?"113.0093":wefarm.getLat();

		request.put("lon", lon);
		request.put("lat", lat);
		// Keys use the spelling framName and framType, matching the Farm getters; the server reads
		// these exact names, so a rename here changes the request.
		request.put("framName", wefarm.getFramName());
		request.put("city", wefarm.getCity());
		request.put("framType", wefarm.getFramType());

		// Paging and filter values go into the query string while the search fields go in the
		// body; isMy=1, fftype=2, page=3 yields
		// ".../mobile/farmdata?ismy=1&type=2&page=3&limit=20", with a fixed page size of 20.
		String url = String.format("%s/mobile/farmdata?ismy=%s&type=%s&page=%s&limit=20",URL_BASE,isMy,fftype,page);
		HttpManager.getInstance().post(request, url, true, requestCode, listener);

	}
	
	
	/**添加农场信息
	 * @param framName
	 * @param mobile
	 * @param general
	 * @param file
	 * @param framType
	 * @param lon
	 * @param lat
	 * @param city
	 * @param requestCode
	 * @param listener
	 */
	public static void AddFarm(String framName,String mobile , String general,String file ,int framType,String lon, String lat,String city, int requestCode, OnHttpResponseListener listener) {
		// The farm's image is passed as a String under "file" rather than as file data, so any
		// upload must have happened beforehand; framType is stored as an int object.
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("framName", framName);
		request.put("mobile",mobile );
		request.put("general",general );
		request.put("lon", lon);
		request.put("lat", lat);
		request.put("city", city);
		request.put("file", file);
		request.put("framType", framType);

		String url = String.format("%s/mobile/farmadd",URL_BASE);
		HttpManager.getInstance().post(request, url, true, requestCode, listener);
	}

	
	
	/**
	 * 删除 农场
	 * @param fid
	 * @param requestCode
	 * @param listener
	 */
	public static void DelFarm(long fid, int requestCode, OnHttpResponseListener listener) {

		HashMap<String, Object> request = new HashMap<String, Object>();
		// The request map stays empty for every GET of this shape; the id is formatted into the
		// URL, so fid 42 gives ".../mobile/farmdel?fid=42".
		String url = String.format("%s/mobile/farmdel?fid=%s",URL_BASE,fid);

		HttpManager.getInstance().get(request,url, requestCode, listener);
	
	}
	
	/**
	 * 获取 农场详细信息
	 * @param fid
	 * @param requestCode
	 * @param listener
	 */
	public static void GetFarmById(long fid, int requestCode, OnHttpResponseListener listener) {

		HashMap<String, Object> request = new HashMap<String, Object>();
		// Uses the same id-in-query pattern as DelFarm, so GetFarmById and DelFarm differ only in
		// the endpoint path.
		String url = String.format("%s/mobile/getfarmbyid?fid=%s",URL_BASE,fid);

		HttpManager.getInstance().get(request,url, requestCode, listener);
	
	}


	/**
	 * 提交编辑后的农场信息
	 * @param Edfarm
	 * @param file
	 * @param requestCode
	 * @param listener
	 */
	
	public static void EditFarm(Farm Edfarm,String file, int requestCode, OnHttpResponseListener listener) {
		
		Map<String, Object> request = new HashMap<String, Object>();
		// The id selects the farm to change; unlike AddFarm no lon, lat or city is sent, so
		// editing cannot move a farm.
		request.put("id", Edfarm.getId());
		request.put("framName",Edfarm.getFramName());
		request.put("mobile",Edfarm.getMobile());
		request.put("general",Edfarm.getGeneral());
		request.put("framType",Edfarm.getFramType());
		request.put("file", file);
		
		String url = String.format("%s/mobile/editfarm",URL_BASE);
		HttpManager.getInstance().post(request, url, true, requestCode, listener);
	
	}
	
	/**
	 * 获取用户的农场列表
	 * @param uid
	 * @param requestCode
	 * @param listener
	 */
	public static void GetUserFarmList(long uid, int requestCode, OnHttpResponseListener listener) {

		HashMap<String, Object> request = new HashMap<String, Object>();
		// The uid long is formatted as a plain decimal into the query, for example uid 7 gives
		// "getfarmlisnyuid?uid=7".
		String url = String.format("%s/mobile/getfarmlisnyuid?uid=%s",URL_BASE,uid);

		HttpManager.getInstance().get(request,url, requestCode, listener);
	
	}
	
	//商品接口<<<<<<<<<<<<<<<<<<<<
	
	/**
	 * 上传商品
	 * @param pushproduct
	 * @param file
	 * @param requestCode
	 * @param listener
	 */
	
	public static void pushProduct(Product pushproduct, String file, int requestCode, OnHttpResponseListener listener) {
		
		// Product fields are copied straight from the getters into the body, and the image
		// reference arrives separately as the file string.
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("proName",pushproduct.getProName());
		request.put("saleUnit",pushproduct.getSaleUnit());
		request.put("proPrice",pushproduct.getProPrice());
		request.put("proDescribe",pushproduct.getProDescribe());
		request.put("productFeature",pushproduct.getProductFeature());
		request.put("aftermarket",pushproduct.getAftermarket());
		request.put("rebatePrice",pushproduct.getRebatePrice());
		request.put("lon",pushproduct.getLon());
		request.put("lat",pushproduct.getLat());
		request.put("city",pushproduct.getCity());


		request.put("file", file);
		// A framId of 0 means the product has no farm, so both framId and framName are left out of
		// the map rather than being sent as 0 and a name.
		if(pushproduct.getFramId()!=0){
			request.put("framId", pushproduct.getFramId());
			request.put("framName", pushproduct.getFramName());
		}
		String url = String.format("%s/mobile/product/add", URL_BASE);
		HttpManager.getInstance().post(request, url, true, requestCode, listener);
		}
	
	
	/**
	 * 导入商品
	 * @param importProduct
	 * @param requestCode
	 * @param listener
	 */
	public static void InportProduct(Product importProduct ,int requestCode, OnHttpResponseListener listener) {
		
		Map<String, Object> request = new HashMap<String, Object>();
		// The product's description field carries the URL to import under the key "proUrl", and
		// its proType is sent as "source"; no name or price is sent.
		request.put("proUrl",importProduct.getProDescribe());
		request.put("lon",importProduct.getLon());
		request.put("lat",importProduct.getLat());
		request.put("city",importProduct.getCity());
		request.put("source",importProduct.getProType());

		// Same farm rule as pushProduct: a framId of 0 leaves both farm keys out of the request.
		if(importProduct.getFramId()!=0){
			request.put("framId", importProduct.getFramId());
			request.put("framName", importProduct.getFramName());
		}
		
		String url = String.format("%s/mobile/product/inportproduct", URL_BASE);
		HttpManager.getInstance().post(request, url, true, requestCode, listener);
		}
	
	
	/**
	 * 编辑商品
	 * @param pushproduct
	 * @param file
	 * @param requestCode
	 * @param listener
	 */
	
	public static void eidtProduct(Product pushproduct, String file, int requestCode, OnHttpResponseListener listener) {
		
		Map<String, Object> request = new HashMap<String, Object>();
		
		// The farm keys are added only for a non-zero framId, so an edit with framId 0 sends no
		// farm information at all.
		if(pushproduct.getFramId()!=0){
			request.put("framId", pushproduct.getFramId());
		request.put("framName", pushproduct.getFramName());
		}
		
		// The id identifies the product being edited; the remaining keys mirror pushProduct so the
		// server receives the same field set.
		request.put("id",pushproduct.getId());
		request.put("proName",pushproduct.getProName());
		request.put("saleUnit",pushproduct.getSaleUnit());
		request.put("proPrice",pushproduct.getProPrice());
		request.put("proDescribe",pushproduct.getProDescribe());
		request.put("productFeature",pushproduct.getProductFeature());
		request.put("aftermarket",pushproduct.getAftermarket());
		request.put("rebatePrice",pushproduct.getRebatePrice());
		request.put("lon",pushproduct.getLon());
		request.put("lat",pushproduct.getLat());
		request.put("city",pushproduct.getCity());
		request.put("file", file);
		
		
		String url = String.format("%s/mobile/product/editPro", URL_BASE);
		HttpManager.getInstance().post(request, url, true, requestCode, listener);
		}
	
	
	/**实时获取物品列表（地理位置和当前分类）下一页
	 * @param lon
	 * @param lat
	 * @param ismy
	 * @param type
	 * @param framId
	 * @param proName
	 * @param page
	 * @param requestCode
	 * @param listener
	 */
	public static void getProductList( String lon,String lat,int ismy,int type,String framId,String proName, int page, int requestCode, OnHttpResponseListener listener) {
		Map<String, Object> request = new HashMap<String, Object>();
		
		// lon and lat must be non-null; a "0" coordinate gets the same fixed fallback pair as
		// getFarmList, so both lists are queried from one default point.
		String lons= lon.equals("0")?"28.2405":lon;
	    String lats = lat.equals("0")?"113.0093":lat;
		
		request.put("lon",lons );
		request.put("lat", lats);
		
		request.put("framId", framId);
		request.put("proName", proName);
		// Argument order in the format differs from the parameter order: type=1, ismy=0, page=2
		// gives "list?type=1&ismy=0&page=2&limit=20".
		String url = String.format("%s/mobile/product/list?type=%s&ismy=%s&page=%s&limit=20", URL_BASE,type,ismy,page);
		HttpManager.getInstance().post(request, url, true, requestCode, listener);
		}

	
	/**加载返利二种商品
	 * @param proactive
	 * @param cartmark
	 * @param page
	 * @param requestCode
	 * @param listener
	 */
	public static void getIsrebateProductList( Product proactive,int cartmark,int page, int requestCode, OnHttpResponseListener listener) {
		Map<String, Object> request = new HashMap<String, Object>();

		// A null or empty name both become "", so the body always contains a proName key and the
		// server never sees it missing.
		if(proactive.getProName()!=null&&!proactive.getProName().equals("")){
			request.put("proName", proactive.getProName());
		}else {
			request.put("proName", "");
		}
		
		// The cartmark argument is sent as "ftype"; cartmark 1 and page 2 give
		// "isrebateproductlist?ftype=1&page=2&limit=20".
		String url = String.format("%s/mobile/product/isrebateproductlist?ftype=%s&page=%s&limit=20", URL_BASE,cartmark,page);
		HttpManager.getInstance().post(request, url, true, requestCode, listener);
		}


	/**添加返利商品申请
	 * @param pid
	 * @param requestCode
	 * @param listener
	 */
	public static void isrebatepproductadd(long pid, int requestCode, OnHttpResponseListener listener) {
		HashMap<String, Object> request = new HashMap<String, Object>();
		// A POST whose body map is empty; the product id is the only data and rides in the query
		// string.
		String url = String.format("%s/mobile/product/isrebatepproductadd?pid=%s",URL_BASE,pid);

		HttpManager.getInstance().post(request,url, true,requestCode, listener);
	
	}

	
	/**更改 返利二种商品申请
	 * @param rebateproduct
	 * @param requestCode
	 * @param listener
	 */
	
	public static void isrebatepproductedit(Product rebateproduct , int requestCode, OnHttpResponseListener listener) {
		
		Map<String, Object> request = new HashMap<String, Object>();
		
		request.put("id", rebateproduct.getId());
		// Unlike pushProduct and eidtProduct, framId and framName are sent unconditionally, so a
		// framId of 0 reaches the server as 0.
		request.put("framId", rebateproduct.getFramId());
		request.put("framName", rebateproduct.getFramName());
		request.put("lon", rebateproduct.getLon());
		request.put("lat", rebateproduct.getLat());
		request.put("city", rebateproduct.getCity());

		
		String url = String.format("%s/mobile/product/isrebatepproductupdate", URL_BASE);
		HttpManager.getInstance().post(request, url, true, requestCode, listener);
		}
	
	/**获取 商品申请详情
	 * @param did
	 * @param requestCode
	 * @param listener
	 */
public static void getisrebatepproductbyid(long did, int requestCode, OnHttpResponseListener listener) {
		
		Map<String, Object> request = new HashMap<String, Object>();
		
		// Fetches a record with POST rather than GET, carrying the did only in the query string
		// and an empty body.
		String url = String.format("%s/mobile/product/getisrebatepproductbyid?did=%s", URL_BASE,did);
		HttpManager.getInstance().post(request, url, true, requestCode, listener);
		}
	
	
	
	/**获取商品详情
	 * @param id
	 * @param requestCode
	 * @param listener
	 */
	public static void getProDetail(long id, int requestCode, OnHttpResponseListener listener) {
		HashMap<String, Object> request = new HashMap<String, Object>();
		// Detail lookups in this class use GET with an empty map and the id in the query string;
		// id 15 gives "product/getbyid?id=15".
		String url = String.format("%s/mobile/product/getbyid?id=%s",URL_BASE,id);

		HttpManager.getInstance().get(request,url, requestCode, listener);
	
	}
	
	
	 /**删除商品
	 * @param pid
	 * @param requestCode
	 * @param listener
	 */
	public static void delPro(long pid, int requestCode, OnHttpResponseListener listener) {
		HashMap<String, Object> request = new HashMap<String, Object>();
		// Delete runs as a GET; the product id is the only value sent.
		String url = String.format("%s/mobile/product/delPro?pid=%s",URL_BASE,pid);

		HttpManager.getInstance().get(request,url, requestCode, listener);
	
	}
	
	
	/**商品上下架
	 * @param pid
	 * @param requestCode
	 * @param listener
	 */
	public static void flowPro(long pid, int requestCode, OnHttpResponseListener listener) {
		HashMap<String, Object> request = new HashMap<String, Object>();
		// Shares its request shape with delPro and differs only in the path; the request carries
		// no target state, only the pid.
		String url = String.format("%s/mobile/product/flowPro?pid=%s",URL_BASE,pid);

		HttpManager.getInstance().get(request,url, requestCode, listener);
	
	}
	
	 
	/**获取点赞列表
	 * @param oid
	 * @param requestCode
	 * @param listener
	 */
	public static void GetlikeImgList(long oid, int requestCode, OnHttpResponseListener listener) {
		HashMap<String, Object> request = new HashMap<String, Object>();
		// Takes the object id as oid; the list returned is for whatever object that id names on
		// the server.
		String url = String.format("%s/mobile/likeListByid?oid=%s",URL_BASE,oid);

		HttpManager.getInstance().get(request,url, requestCode, listener);
	
	}
	 
	
	/**点赞操作
	 * @param type
	 * @param oid
	 * @param requestCode
	 * @param listener
	 */
	public static void likeOperation(int type,long oid, int requestCode, OnHttpResponseListener listener) {
		HashMap<String, Object> request = new HashMap<String, Object>();
		// The query lists oid before type, the reverse of the argument order: type 1 and oid 9
		// give "likeOpertion?oid=9&type=1".
		String url = String.format("%s/mobile/likeOpertion?oid=%s&type=%s",URL_BASE,oid,type);

		HttpManager.getInstance().get(request,url, requestCode, listener);
	
	}
	 
	
	//漫谈<<<<<<<<<<<<<<<<<<<<
	
	/**实时获取漫谈列表下一页
	 * @param type
	 * @param createdUser
	 * @param page
	 * @param requestCode
	 * @param listener
	 */
	public static void getEssayList(int type,String createdUser,int page, int requestCode, OnHttpResponseListener listener) {
		Map<String, Object> request = new HashMap<String, Object>();

		// The author filter goes in the body while type and page go in the query; a null
		// createdUser is stored in the map as null.
		request.put("createdUser",createdUser );
		String url = String.format("%s/mobile/essay/essaydata?type=%s&page=%s&limit=20", URL_BASE,type,page);
		HttpManager.getInstance().post(request, url, true, requestCode, listener);
		}
	
	/**
	 * 添加漫谈信息
	 * @param title
	 * @param type
	 * @param file
	 * @param requestCode
	 * @param listener
	 */
	
	public static void AddEssay(String title, int type,String file, int requestCode, OnHttpResponseListener listener) {
		Map<String, Object> request = new HashMap<String, Object>();
		// The title string is also sent as "content", so the server receives the same text under
		// both keys.
		request.put("title", title);
		request.put("content",title );
		// The essay type is sent under the key "essatype", which is the name the server endpoint
		// reads.
		request.put("essatype", type);
		request.put("file", file);
		
		String url = String.format("%s/mobile/essay/essayadd",URL_BASE);
		HttpManager.getInstance().post(request, url, true, requestCode, listener);
	}

	/**
	 * 删除漫谈
	 * @param eid
	 * @param requestCode
	 * @param listener
	 */
	public static void DelEssay(long eid, int requestCode, OnHttpResponseListener listener) {

		HashMap<String, Object> request = new HashMap<String, Object>();
		// Deletion is a GET with the essay id in the query, following the same pattern as DelFarm.
		String url = String.format("%s/mobile/essay/essaydel?eid=%s",URL_BASE,eid);

		HttpManager.getInstance().get(request,url, requestCode, listener);
	
	}
	
	/**
	 * 根据ID查询漫谈
	 * @param eid
	 * @param requestCode
	 * @param listener
	 */
	public static void getEssaybyid(long eid, int requestCode, OnHttpResponseListener listener) {

		HashMap<String, Object> request = new HashMap<String, Object>();
		// Same request shape as DelEssay; only the path decides whether the essay is read or
		// deleted.
		String url = String.format("%s/mobile/essay/getessaybyid?eid=%s",URL_BASE,eid);

		HttpManager.getInstance().get(request,url, requestCode, listener);
	
	}



	/**
	 * 编辑漫谈
	 * @param editessay
	 * @param file
	 * @param requestCode
	 * @param listener
	 */
	
	public static void eidtEssay(Essay editessay,String file, int requestCode, OnHttpResponseListener listener) {
		
		Map<String, Object> request = new HashMap<String, Object>();
		
		// The id selects the essay; both "title" and "content" take their value from getContent,
		// so the title sent always equals the content.
		request.put("id",editessay.getId());
		request.put("title",editessay.getContent());
		request.put("content",editessay.getContent());
		request.put("file",file);
		
		String url = String.format("%s/mobile/essay/editessay",URL_BASE);
		HttpManager.getInstance().post(request, url, true, requestCode, listener);
	
	}
	
	
	/**获取漫谈评论
	 * @param eid
	 * @param requestCode
	 * @param listener
	 */
	public static void getCommentList(String eid, int requestCode, OnHttpResponseListener listener) {
		HashMap<String, Object> request = new HashMap<String, Object>();
		// The essay id is taken as a String and inserted verbatim, so any encoding the query needs
		// must already be applied by the caller.
		String url = String.format("%s/mobile/getcommentsbyid?eid=%s",URL_BASE,eid);

		HttpManager.getInstance().get(request,url, requestCode, listener);
	
	}
	
	
	/**
	 * 发表漫谈评论
	 * @param objectId
	 * @param com
	 * @param requestCode
	 * @param listener
	 */
	
	public static void addComment(long objectId,String com, int requestCode, OnHttpResponseListener listener) {
		Map<String, Object> request = new HashMap<String, Object>();
		// commentsType is fixed at 3 for every call, so this method can only create comments of
		// that one type.
		request.put("objectId", objectId);
		request.put("commentsType",3 );
		request.put("commentsContent", com);
		
		String url = String.format("%s/mobile/addessaycomments",URL_BASE);
		HttpManager.getInstance().post(request, url, true, requestCode, listener);
	}
	
	
	/**
	 * 通过ID 获取图片列表
	 * @param eid
	 * @param requestCode
	 * @param listener
	 */
	public static void getImgSourceList(String eid, int requestCode, OnHttpResponseListener listener) {
		HashMap<String, Object> request = new HashMap<String, Object>();
		// Image ids are looked up by the owning object's id, passed as a String and inserted into
		// the query as given.
		String url = String.format("%s/mobile/getsourceimg?eid=%s",URL_BASE,eid);

		HttpManager.getInstance().get(request,url, requestCode, listener);
	
	}

	
	/**
	 * 删除单张图片
	 * @param imgid
	 * @param requestCode
	 * @param listener
	 */
	public static void delImgSource(String imgid, int requestCode, OnHttpResponseListener listener) {
		HashMap<String, Object> request = new HashMap<String, Object>();
		// Removes one image by its id; the request carries nothing else.
		String url = String.format("%s/mobile/delimg?imgid=%s",URL_BASE,imgid);

		HttpManager.getInstance().get(request,url, requestCode, listener);
	
	}


	//首页<<<<<<<<<<<<<<<<<<<<
	
    /**通过CODE 获取首页广告图
	 * @param code
	 * @param requestCode
	 * @param listener
	 */
	public static void getBannerImgByCode(String code, int requestCode, OnHttpResponseListener listener) {
		HashMap<String, Object> request = new HashMap<String, Object>();
		// The banner code is inserted into the query as given, so it must already be safe to place
		// in a URL.
		String url = String.format("%s/mobile/getBannerImgByCode?code=%s",URL_BASE,code);

		HttpManager.getInstance().get(request,url, requestCode, listener);
	
	}
	
	//通讯录<<<<<<<<<<<<<<<<<<<<
	
	/**
	 * 获取好友列表
	 * @param page
	 * @param requestCode
	 * @param listener
	 */
	public static void getFriendsList(int page, int requestCode, OnHttpResponseListener listener) {
		HashMap<String, Object> request = new HashMap<String, Object>();
		
		// Integer.valueOf(20) and the bare 20 in getStrangerList both print as "20" through %s;
		// page 2 gives "getfriendbyuid?page=2&limit=20".
		String url = String.format("%s/mobile/getfriendbyuid?page=%s&limit=%s",URL_BASE,page,Integer.valueOf(20));
		HttpManager.getInstance().get(request,url, requestCode, listener);
	
	}
	
	/**
	 * 获取陌生人列表
	 * @param page
	 * @param requestCode
	 * @param listener
	 */
	public static void getStrangerList(int page, int requestCode, OnHttpResponseListener listener) {
		HashMap<String, Object> request = new HashMap<String, Object>();
		
		// Stranger paging matches friend paging exactly, with the same fixed limit of 20.
		String url = String.format("%s/mobile/getstrangerlist?page=%s&limit=%s",URL_BASE,page,20);
		HttpManager.getInstance().get(request,url, requestCode, listener);
	
	}
	
	/**
	 * 删除 好友
	 * @param fid
	 * @param type
	 * @param requestCode
	 * @param listener
	 */
	public static void DelFreind(long fid,int type, int requestCode, OnHttpResponseListener listener) {
		HashMap<String, Object> request = new HashMap<String, Object>();
		// The type argument goes with the friend id to the removal endpoint; fid 5 and type 1 give
		// "removefriend?fid=5&type=1".
		String url = String.format("%s/mobile/removefriend?fid=%s&type=%s",URL_BASE,fid,type);

		HttpManager.getInstance().get(request,url, requestCode, listener);
	
	}

/**
 * 添加好友
 * @param uid
 * @param requestCode
 * @param listener
 */
public static void AddFriend(long uid, int requestCode, OnHttpResponseListener listener) {
	HashMap<String, Object> request = new HashMap<String, Object>();
	
	// Adding a friend is a GET with only the target uid in the query.
	String url = String.format("%s/mobile/addFriend?uid=%s",URL_BASE,uid);
    HttpManager.getInstance().get(request,url, requestCode, listener);
}
	
	
	//聊天<<<<<<<<<<<<<<<<<<<<
	
	/**
	 * 每次进入首页初始好友聊天离线消息总数
	 * @param account
	 * @param requestCode
	 * @param listener
	 */
	public static void initFriendsLastCtime(String account, int requestCode, OnHttpResponseListener listener) {
		HashMap<String, Object> request = new HashMap<String, Object>();
		
		// Asks the server to initialize offline-message totals for the given account, with the
		// account string placed directly in the query.
		String url = String.format("%s/mobile/initUserFriendOfflineTotal?account=%s",URL_BASE,account);
		HttpManager.getInstance().get(request,url, requestCode, listener);
	
	}
	
	
	/**保持与给用户会话框内好友聊天离线消息总数一致
	 * @param account
	 * @param offlinetotal
	 * @param requestCode
	 * @param listener
	 */
	public static void setUserFriendOfflineTotal(String account, int offlinetotal, int requestCode, OnHttpResponseListener listener) {
		HashMap<String, Object> request = new HashMap<String, Object>();

		// Pushes the client's current count to the server; account "a1" with 4 gives
		// "setUserFriendOfflineTotal?account=a1&offlinetotal=4".
		String url = String.format("%s/mobile/setUserFriendOfflineTotal?account=%s&offlinetotal=%s",URL_BASE,account,offlinetotal);
		HttpManager.getInstance().get(request,url, requestCode, listener);
	
	}
	
	
	/**根据account 获取用户信息
	 * @param account
	 * @param requestCode
	 * @param listener
	 */
	public static void getUserinfobyAccount(String account, int requestCode, OnHttpResponseListener listener) {
		HashMap<String, Object> request = new HashMap<String, Object>();
		// The account is sent under the query key "acc", not "account".
		String url = String.format("%s/mobile/getUserinfobyAccount?acc=%s",URL_BASE,account);

		HttpManager.getInstance().get(request,url, requestCode, listener);
	
	}
	
	/**根据Uid 获取用户信息
	 * @param uid
	 * @param requestCode
	 * @param listener
	 */
	public static void getUserinfobyUid(String uid, int requestCode, OnHttpResponseListener listener) {
		HashMap<String, Object> request = new HashMap<String, Object>();
		// The uid is accepted as a String here, unlike the long ids elsewhere, and is inserted as
		// given.
		String url = String.format("%s/mobile/getUserinfobyUid?uid=%s",URL_BASE,uid);

		HttpManager.getInstance().get(request,url, requestCode, listener);
	
	}


	//群组<<<<<<<<<<<<<<<<<<<<

	
	/**获取群组列表
	 * @param group
	 * @param page
	 * @param requestCode
	 * @param listener
	 */
	public static void getGroupList( JimGroup group,int page, int requestCode, OnHttpResponseListener listener) {
		Map<String, Object> request = new HashMap<String, Object>();

		// Location and name filters go in the body; a null field is placed in the map as null
		// rather than omitted.
		request.put("lon", group.getLon());
		request.put("lat", group.getLat());
		request.put("groupName", group.getGroupName());

		// Group endpoints live under "/jim" rather than "/mobile"; page 3 gives
		// "jim/getgrouplist?page=3&limit=20".
		String url = String.format("%s/jim/getgrouplist?page=%s&limit=20",URL_BASE,page);
		HttpManager.getInstance().post(request, url, true, requestCode, listener);

	}
	
	
	/**创建群组
	 * @param jimgroup
	 * @param requestCode
	 * @param listener
	 */
	public static void addGroup( JimGroup jimgroup, int requestCode, OnHttpResponseListener listener) {
		Map<String, Object> request = new HashMap<String, Object>();

		// The avatar is sent as whatever getGroupAvatar returns, so any upload must have happened
		// before this call.
		request.put("groupName", jimgroup.getGroupName());
		request.put("groupAvatar", jimgroup.getGroupAvatar());
		request.put("lon", jimgroup.getLon());
		request.put("lat", jimgroup.getLat());
		request.put("groupDescribe", jimgroup.getGroupDescribe());
		request.put("city", jimgroup.getCity());
		
		String url = String.format("%s/jim/addgroup",URL_BASE);
		HttpManager.getInstance().post(request, url, true, requestCode, listener);

	}

	/**编辑群组
	 * @param editgroup
	 * @param requestCode
	 * @param listener
	 */
	public static void editGroup( JimGroup editgroup, int requestCode, OnHttpResponseListener listener) {
		Map<String, Object> request = new HashMap<String, Object>();

		// Sends the same field set as addGroup plus the id that selects which group to update.
		request.put("id", editgroup.getId());
		request.put("groupName", editgroup.getGroupName());
		request.put("groupAvatar", editgroup.getGroupAvatar());
		request.put("lon", editgroup.getLon());
		request.put("lat", editgroup.getLat());
		request.put("groupDescribe", editgroup.getGroupDescribe());
		request.put("city", editgroup.getCity());
	
		String url = String.format("%s/jim/editgroup",URL_BASE);
		HttpManager.getInstance().post(request, url, true, requestCode, listener);

	}


	
	
	/**根据groupId获取群组信息
	 * @param gid
	 * @param requestCode
	 * @param listener
	 */
	public static void getGroupByid(String gid, int requestCode, OnHttpResponseListener listener) {
		HashMap<String, Object> request = new HashMap<String, Object>();
		// The group id is a String here, while DelGroup takes a long; both end up as decimal text
		// in the query.
		String url = String.format("%s/jim/getgroupbyid?gid=%s",URL_BASE,gid);

		HttpManager.getInstance().get(request,url, requestCode, listener);
	
	}
	
	/**删除群组
	 * @param gid
	 * @param requestCode
	 * @param listener
	 */
	public static void DelGroup(long gid, int requestCode, OnHttpResponseListener listener) {
		HashMap<String, Object> request = new HashMap<String, Object>();
		// Deleting a group uses GET with the id in the query, the same pattern as the other delete
		// calls.
		String url = String.format("%s/jim/delgroup?gid=%s",URL_BASE,gid);

		HttpManager.getInstance().get(request,url, requestCode, listener);
	
	}
	
	/**加入群组
	 * @param gid
	 * @param requestCode
	 * @param listener
	 */
	public static void joinGroup(String gid, int requestCode, OnHttpResponseListener listener) {
		HashMap<String, Object> request = new HashMap<String, Object>();
		// Joining sends only the group id; the server works out who is joining.
		String url = String.format("%s/jim/joingroup?gid=%s",URL_BASE,gid);

		HttpManager.getInstance().get(request,url, requestCode, listener);
	
	}
	
	//订单<<<<<<<<<<<<<<<<<<<<
	
	
	/**添加到购物车
	 * @param id
	 * @param dgpid
	 * @param requestCode
	 * @param listener
	 */
	public static void shopcaradd(long id,String dgpid, int requestCode, OnHttpResponseListener listener) {
		HashMap<String, Object> request = new HashMap<String, Object>();
		// The product id is a path segment while dgpid is a query value; id 7 gives
		// ".../addshopcar/7?dgpid=" followed by the dgpid text.
		String url = String.format("%s/mobile/product/addshopcar/%s?dgpid=%s",URL_BASE,id,dgpid);

		HttpManager.getInstance().get(request,url, requestCode, listener);
	
	}
	
	/**
	 * 获取购物车信息
	 * @param requestCode
	 * @param listener
	 */
	public static void shopcarlist(int requestCode, OnHttpResponseListener listener) {
		HashMap<String, Object> request = new HashMap<String, Object>();
		// Takes no arguments besides the callback pair; the cart shown is whatever the server
		// associates with the session.
		String url = String.format("%s/mobile/product/showshopcar",URL_BASE);

		HttpManager.getInstance().get(request,url, requestCode, listener);
	
	}
	
	/**
	 * 删除购物车信息
	 * @param id
	 * @param requestCode
	 * @param listener
	 */
	public static void removeshopcar(long id,int requestCode, OnHttpResponseListener listener) {
		HashMap<String, Object> request = new HashMap<String, Object>();
		// Removal puts the cart entry id in the path, so id 7 gives ".../removeshopcar/7".
		String url = String.format("%s/mobile/product/removeshopcar/%s",URL_BASE,id);

		HttpManager.getInstance().get(request,url, requestCode, listener);
	
	}
	
	
	/**提交订单
	 * @param jsondata
	 * @param szcityid
	 * @param requestCode
	 * @param listener
	 */
	public static void addorder(String jsondata,String szcityid,int requestCode, OnHttpResponseListener listener) {
		Map<String, Object> request = new HashMap<String, Object>();
		// The order lines arrive as one pre-serialized JSON string under "jsondata", and the city
		// id is sent under the key "city"; the post flag is false here.
		request.put("jsondata", jsondata);
		request.put("city", szcityid);

		String url = String.format("%s/mobile/order/adduserorder",URL_BASE);
		HttpManager.getInstance().post(request, url, false, requestCode, listener);

	}
	
	/**获取订单详情
	 * @param ordrid
	 * @param requestCode
	 * @param listener
	 */
	public static void getOrderById(long ordrid,int requestCode, OnHttpResponseListener listener) {
		Map<String, Object> request = new HashMap<String, Object>();
		// Here the id is placed in the parameter map instead of the URL, so how it reaches the
		// server depends on how HttpManager's get sends a non-empty map.
		request.put("oid", ordrid);
		String url = String.format("%s/mobile/order/getuserorderbyoid",URL_BASE);
		HttpManager.getInstance().get(request, url, requestCode, listener);

	}
	
	/**获取订单列表
	 * @param type
	 * @param page
	 * @param requestCode
	 * @param listener
	 */
	public static void getOrderList(int type,int page,int requestCode, OnHttpResponseListener listener) {
		HashMap<String, Object> request = new HashMap<String, Object>();
		// The same query-string paging as other lists: type 2 and page 1 give
		// "getuserorderlist?type=2&page=1&limit=20".
		String url = String.format("%s/mobile/order/getuserorderlist?type=%s&page=%s&limit=20",URL_BASE,type,page);

		HttpManager.getInstance().get(request,url, requestCode, listener);
	
	}

	
	/**获取农家乐主订单列表
	 * @param type
	 * @param page
	 * @param requestCode
	 * @param listener
	 */
	public static void getFarmOrderList(int type,int page,int requestCode, OnHttpResponseListener listener) {
		HashMap<String, Object> request = new HashMap<String, Object>();
		// Mirrors getOrderList but for farm orders, with a fixed page size of 20.
		String url = String.format("%s/mobile/order/getfarmorderlist?type=%s&page=%s&limit=20",URL_BASE,type,page);

		HttpManager.getInstance().get(request,url, requestCode, listener);
	
	}


	/**农家乐订单明细
	 * @param oId
	 * @param requestCode
	 * @param listener
	 */
	public static void getFarmOrderById(long oId,int requestCode, OnHttpResponseListener listener) {
		Map<String, Object> request = new HashMap<String, Object>();
		// Like getOrderById, the order id travels under "oid" in the map, not in the URL.
		request.put("oid", oId);
		String url = String.format("%s/mobile/order/getfarmorderdetail",URL_BASE);
		HttpManager.getInstance().get(request, url, requestCode, listener);

	}
	
	/**完成订单
	 * @param oId
	 * @param requestCode
	 * @param listener
	 */
	public static void finishorder(long oId,int requestCode, OnHttpResponseListener listener) {
		Map<String, Object> request = new HashMap<String, Object>();
		// Finishing an order is a GET that carries only the oid in the map.
		request.put("oid", oId);
		String url = String.format("%s/mobile/order/finishorder",URL_BASE);
		HttpManager.getInstance().get(request, url, requestCode, listener);

	}

	/**删除订单
	 * @param oId
	 * @param requestCode
	 * @param listener
	 */
	public static void deleteorder(long oId,int requestCode, OnHttpResponseListener listener) {
		Map<String, Object> request = new HashMap<String, Object>();
		// Deleting an order follows the same oid-in-map GET shape as finishorder.
		request.put("oid", oId);
		String url = String.format("%s/mobile/order/deleteorder",URL_BASE);
		HttpManager.getInstance().get(request, url, requestCode, listener);

	}
	
	
	/**申请退款
	 * @param oId
	 * @param refundsCause
	 * @param requestCode
	 * @param listener
	 */
	public static void applyrefunds(long oId, String refundsCause,int requestCode, OnHttpResponseListener listener) {
		Map<String, Object> request = new HashMap<String, Object>();
		// The refund reason is sent under the lowercase key "refundscause" next to the oid.
		request.put("oid", oId);
		request.put("refundscause", refundsCause);
		String url = String.format("%s/mobile/order/applyrefunds",URL_BASE);
		HttpManager.getInstance().get(request, url, requestCode, listener);

	}

	/**取消申请退款
	 * @param oId
	 * @param requestCode
	 * @param listener
	 */
	public static void cancelapplyrefunds(long oId,int requestCode, OnHttpResponseListener listener) {
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("oid", oId);
		// Cancelling a refund request needs only the oid.
		String url = String.format("%s/mobile/order/cancelapplyrefunds",URL_BASE);
		HttpManager.getInstance().get(request, url, requestCode, listener);

	}

	/**接受退款
	 * @param oId
	 * @param requestCode
	 * @param listener
	 */
	public static void acceptrefunds(long oId,int requestCode, OnHttpResponseListener listener) {
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("oid", oId);
		// Accepting a refund goes to a payment API path under URL_BASE rather than to the order
		// endpoints, still with only the oid.
		String url = String.format("%s/api/wechatPay/weixinAccRefund",URL_BASE);
		HttpManager.getInstance().get(request, url, requestCode, listener);

	}

	/**分销明细
	 * @param oId
	 * @param requestCode
	 * @param listener
	 */
public static void havedistribution(long oId,int requestCode, OnHttpResponseListener listener) {
	Map<String, Object> request = new HashMap<String, Object>();
	// Distribution details are requested by order id through the same oid-in-map GET shape.
	request.put("oid", oId);
	String url = String.format("%s/mobile/order/havedistribution",URL_BASE);
	HttpManager.getInstance().get(request, url, requestCode, listener);
}
	

//余额<<<<<<<<<<<<<<<<<<<<
	
	/**申请提现
	 * @param currentMoney
	 * @param requestCode
	 * @param listener
	 */
	public static void UserCashout(BigDecimal currentMoney,int requestCode, OnHttpResponseListener listener) {
		Map<String, Object> request = new HashMap<String, Object>();
		
	  // The BigDecimal is put in the map as an object, so its text form on the wire depends on how
	  // HttpManager serializes values.
	  request.put("currentMoney", currentMoney);
		
		String url = String.format("%s/mobile/user/usercashout",URL_BASE);
		HttpManager.getInstance().post(request, url, false, requestCode, listener);

	}
	
	/**获取提现流水
	 * @param page
	 * @param requestCode
	 * @param listener
	 */
	public static void getUserCashoutHistory(int page,int requestCode, OnHttpResponseListener listener) {
		HashMap<String, Object> request = new HashMap<String, Object>();
		
		// The page is concatenated into the format string before formatting, so only URL_BASE
		// fills the %s; page 3 gives "/mobile/user/getcashoutlist?page=3", with no limit
		// parameter.
		String url = String.format("%s/mobile/user/getcashoutlist?page=" + page,URL_BASE);
		HttpManager.getInstance().post(request, url, false, requestCode, listener);
	}
	
	/**获取个人余额详情
	 * @param requestCode
	 * @param listener
	 */
	public static void getUserAccount(int requestCode, OnHttpResponseListener listener) {
		HashMap<String, Object> request = new HashMap<String, Object>();
		
		String url = String.format("%s/mobile/user/getuseraccountinfo",URL_BASE);
		// Returns the balance summary through a GET with no parameters.
		HttpManager.getInstance().get(request, url, requestCode, listener);

	}
	
	/**获取余额明细
	 * @param page
	 * @param requestCode
	 * @param listener
	 */
	public static void getUserAccountHistory(int page,int requestCode, OnHttpResponseListener listener) {
		HashMap<String, Object> request = new HashMap<String, Object>();
		
		// Uses the same concatenate-then-format pattern as getUserCashoutHistory, with the page
		// appended before URL_BASE is filled in.
		String url = String.format("%s/mobile/user/getuseraccountinfolist?page=" + page, URL_BASE);
		HttpManager.getInstance().post(request, url, false, requestCode, listener);
	}
	
	
	//用户中心<<<<<<<<<<<<<<<<<<<<
	
	/**修改个人昵称
	 * @param uname
	 * @param requestCode
	 * @param listener
	 */
	public static void upUserName(String uname,int requestCode, OnHttpResponseListener listener) {
		Map<String, Object> request = new HashMap<String, Object>();
		// The new nickname is posted under "uname" with the flag false.
		request.put("uname", uname);

		String url = String.format("%s/mobile/user/upusername",URL_BASE);
		HttpManager.getInstance().post(request, url, false, requestCode, listener);

	}
	
	
	/**
	 * Posts an image id under "imgid" to the avatar endpoint; no image data is sent here.
	 */
	public static void upUserAvatar(String imgid,int requestCode, OnHttpResponseListener listener) {
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("imgid", imgid);

		String url = String.format("%s/mobile/user/upuserimg",URL_BASE);
		HttpManager.getInstance().post(request, url, false, requestCode, listener);

	}
	
	
	/**修改个人手机号和地址
	 * @param phone
	 * @param address
	 * @param requestCode
	 * @param listener
	 */
	public static void upUserMobeilandAddress(String phone,String address,int requestCode, OnHttpResponseListener listener) {
		Map<String, Object> request = new HashMap<String, Object>();
		// Phone and address are posted together, so changing one means sending the other as well.
		request.put("phone", phone);
		request.put("address", address);

		String url = String.format("%s/mobile/user/upmobileandaddress",URL_BASE);
		HttpManager.getInstance().post(request, url, false, requestCode, listener);

	}
	
	
	/**获取个人会员信息
	 * @param requestCode
	 * @param listener
	 */
	public static void getMemberInfo(int requestCode, OnHttpResponseListener listener) {
		HashMap<String, Object> request = new HashMap<String, Object>();
		// A parameterless GET for the current member's data.
		String url = String.format("%s/mobile/user/selectmemberinfo",URL_BASE);

		HttpManager.getInstance().get(request,url, requestCode, listener);
	
	}

	/**按账号或昵称搜索用户
	 * @param val
	 * @param requestCode
	 * @param listener
	 */
	public static void SeachbyAccountOrNice(String val,int requestCode, OnHttpResponseListener listener) {
		HashMap<String, Object> request = new HashMap<String, Object>();
		
		// The search text is inserted into the query verbatim, so spaces or reserved characters
		// must be encoded by the caller.
		String url = String.format("%s/mobile/user/seachbyaccornice?val=%s",URL_BASE,val);
		HttpManager.getInstance().get(request,url, requestCode, listener);
	
	}
	
	


	//系统配置<<<<<<<<<<<<<<<<<<<

	/**获取安卓版本号
	 * @param requestCode
	 * @param listener
	 */
	public static void getAndroidVersion(int requestCode, OnHttpResponseListener listener) {
		HashMap<String, Object> request = new HashMap<String, Object>();
		// Fetches the server-side version record with a parameterless GET.
		String url = String.format("%s/mobile/getandroidversion", URL_BASE);

		HttpManager.getInstance().get(request,url, requestCode, listener);

	}
	
	 /**获取百度坐标转换点
	 * @param lon
	 * @param lat
	 * @param requestCode
	 * @param listener
	 */
	
	
	public static void getBaiduPoint(String lon,String lat,int requestCode, OnHttpResponseListener listener) {
		// The request goes to the public Baidu Maps coordinate API rather than URL_BASE, and the
		// from and to values are fixed in the URL.
		HashMap<String, Object> request = new HashMap<String, Object>();
		
		// x 取第二个参数，y 取第一个参数
		String url = String.format("http://api.map.baidu.com/ag/coord/convert?from=0&to=4&x=%s&y=%s",lat, lon);
		HttpManager.getInstance().get(request,url, requestCode, listener);
	
	}
	 
	   
	 //支付<<<<<<<<<<<<<<<<<<<<
	  /**
	   * 发起支付
	   * @param orderid
	   * @param remark
	   * @param requestCode
	   * @param listener
	   */
	  public static void toPay(long orderid,String remark ,int requestCode, OnHttpResponseListener listener) {
		  Map<String, Object> request = new HashMap<String, Object>();
		  // The order id is posted under "orderid" together with a free-text remark.
		  request.put("orderid", orderid);
		  request.put("remark", remark);
	  
		  String url = String.format("%s/api/wechatPay/topayforapp",URL_BASE);
		  // Uses the four-argument post overload, the only call here that passes no boolean flag.
		  HttpManager.getInstance().post(request, url, requestCode, listener);
  
	  }
   
   
  
  /**意见反馈
   * @param complaintContent
   * @param complaintType
   * @param requestCode
   * @param listener
   */
  public static void addComplaint(String complaintContent,int complaintType,int requestCode, OnHttpResponseListener listener) {
		  Map<String, Object> request = new HashMap<String, Object>();
		  // The complaint type is sent under the key "type".
		  request.put("complaintContent", complaintContent);
		  request.put("type", complaintType);
		  
		  String url = String.format("%s/mobile/complaint/addcomplaint",URL_BASE);
		  HttpManager.getInstance().post(request, url, true, requestCode, listener);

  }
  
 
  /**
   * Posts the phone number under "mobile" to the code-sending endpoint with the flag false.
   */
  public static void getMobileCode(String mobile,int requestCode, OnHttpResponseListener listener) {
	  Map<String, Object> request = new HashMap<String, Object>();
	  request.put("mobile",mobile);
	  String url = String.format("%s/mobilelogin/getmobilecode",URL_BASE);
	  HttpManager.getInstance().post(request, url, false, requestCode, listener);


  }
  
  /**
   * Sends the same "mobile" key plus the code the user entered, so both must refer to the same
   * request made through getMobileCode.
   */
  public static void validmoblecode(String mobile,String code,int requestCode, OnHttpResponseListener listener) {
	  Map<String, Object> request = new HashMap<String, Object>();
	  request.put("mobile",mobile);
	  request.put("code",code);
	  String url = String.format("%s/mobilelogin/validmoblecode",URL_BASE);
	  HttpManager.getInstance().post(request, url, false, requestCode, listener);


  }
  
  
  /**
   * The new password is posted under "pwd", with the phone number under "mobile".
   */
  public static void updateuserpwd(String mobile,String pwd,int requestCode, OnHttpResponseListener listener) {
	  Map<String, Object> request = new HashMap<String, Object>();
	  request.put("mobile",mobile);
	  request.put("pwd",pwd);
	  String url = String.format("%s/mobilelogin/updateuserpwd",URL_BASE);
	  HttpManager.getInstance().post(request, url, false, requestCode, listener);


  }
  
  /**
   * 微信注册获取OpenId
   * @param url
   */
  public static void wxgetopenid(String url,int requestCode, OnHttpResponseListener listener) {
	  // The caller supplies the whole URL, and this is the only method that goes through
	  // notokenget instead of get or post.
	  HashMap<String, Object> request = new HashMap<String, Object>();
	  HttpManager.getInstance().notokenget(request,url, requestCode, listener);

  }
  
  
  /**
   * 微信登录
   * @param openId
   */
  public static void wxlogin(String openId,int requestCode, OnHttpResponseListener listener){
	  Map<String, Object> request = new HashMap<String, Object>();
	  // The open id is sent under "oid", the same key name the order methods use for order ids, so
	  // meaning comes only from the endpoint.
	  request.put("oid",openId);
	  String url = String.format("%s/mobilelogin/wxlogin",URL_BASE);
	  HttpManager.getInstance().post(request, url, false, requestCode, listener);
  }
  
  /**
   * 微信注册
   * @param imUser
   */
  public static void wxRegisterLogin(ImUser imUser,int requestCode, OnHttpResponseListener listener){
	  Map<String, Object> request = new HashMap<String, Object>();
	  // Builds the account from the ImUser fields, with name, sex, openid and city taken directly
	  // from its getters.
	  request.put("account",imUser.getAccount());
	  request.put("name", imUser.getName());
	  request.put("sex", imUser.getSex());
	  request.put("openid", imUser.getOpenid());
	  request.put("city", imUser.getCity());
	  String url =  String.format("%s/mobilelogin/wxregisterlogin",URL_BASE);
	  HttpManager.getInstance().post(request, url, true, requestCode, listener);
  }
  
  /**
   * 更新用户实时位置参数Lon,lat,city
   * @param lon
   * @param lat
   * @param city
   * @param ti
   * @param requestCode
   * @param listener
   */
  public static void UpdateuserPosition(String lon,String lat,String city,String ti,int requestCode, OnHttpResponseListener listener){
	  Map<String, Object> request = new HashMap<String, Object>();
	  // Location fields go in unchanged, with no "0" fallback like getFarmList's, plus the ti
	  // value under its own key.
	  request.put("lon",lon);
	  request.put("lat", lat);
	  request.put("city",city );
	  request.put("ti",ti );
	  String url = String.format("%s/mobile/user/updateuserposition",URL_BASE);
	  HttpManager.getInstance().post(request, url, false, requestCode, listener);
  }
  
  public static void recommendcity(int requestCode, OnHttpResponseListener listener) {
	  HashMap<String, Object> request = new HashMap<String, Object>();
	  // A parameterless GET for the recommended city list.
	  String url = String.format("%s/mobile/city/recommendcity",URL_BASE);
	  HttpManager.getInstance().get(request,url, requestCode, listener);
  }
  
  /**
   * 获取敏感字列表
   * @param requestCode
   * @param listener
   */
  public static void getAllSensitiveWord(int requestCode, OnHttpResponseListener listener) {
	  HashMap<String, Object> request = new HashMap<String, Object>();
	  // Fetches the whole list in one parameterless GET, with no paging.
	  String url = String.format("%s/mobile/getAllSensitiveWord",URL_BASE);
	  HttpManager.getInstance().get(request,url, requestCode, listener);
  }
  
  /**
   * 违规操作记录
   * @param content
   * @param requestCode
   * @param listener
   */
  public static void writeViolateOperation(String content,int requestCode, OnHttpResponseListener listener){
	  Map<String, Object> request = new HashMap<String, Object>();
	  // Posts the offending content under "content" with the flag false.
	  request.put("content",content);
	  String url = String.format("%s/mobile/writeViolateOperation",URL_BASE);
	  HttpManager.getInstance().post(request, url, false, requestCode, listener);
  }
  
  /**
   * Used where the response goes to an OkHttp Callback rather than an OnHttpResponseListener, so
   * no requestCode is involved.
   */
  public static void upFile(File file,Callback callback){
      // One form part named "file" carries the bytes as application/octet-stream, with the file's
      // own name as the part filename.
      MultipartBody body = new MultipartBody.Builder()
      .setType(MultipartBody.FORM)
      .addFormDataPart("file",file.getName() ,RequestBody.create(MediaType.parse("application/octet-stream"),file))
      .build();
      String url = String.format("%s/upload",URL_BASE);
      Request request = new Request.Builder().url(url).post(body).build();
      // enqueue returns at once and OkHttp calls the callback on a background thread, so UI
      // updates inside it must be posted to the main thread.
      HttpManager.getInstance().getHttpClient(url).newCall(request).enqueue(callback);
  }


	/**添加已有参数，如果参数name或value为空，则不添加
	 * @param request
	 * @param name
	 * @param value
	 */
	@Deprecated
	public static void addExistParameter(List<Parameter> request, String name, Object value) {
		if (request == null) {
			request = new ArrayList<Parameter>();
		}
		// A Parameter is appended only when both name and value pass StringUtil.isNotEmpty with
		// its flag set to true; otherwise the list is left unchanged.
		if (StringUtil.isNotEmpty(name, true) && StringUtil.isNotEmpty(value, true)) {
			request.add(new Parameter(name, value));
		}
	}
	
	

	/** 根据URL下载图片
	 * @param url
	 * @return
	 */
	public static Bitmap getHttpBitmap(String url) {
		// Starts as null and stays null on any failure, so callers must handle a null result.
		Bitmap bitmap = null;
		URL myFileURL = null;
		try {
			myFileURL = new URL(url);
		} catch (MalformedURLException e) {			
			// A malformed URL returns null at once, before any connection is attempted.
			e.printStackTrace();
			return bitmap;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) myFileURL.openConnection();
			// Connect and read each allow 10000 ms, so a stalled server can block the caller for
			// about 20 seconds in total.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			// BitmapFactory.decodeStream returns null when the bytes are not a decodable image,
			// which also gives a null result.
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			// Any IOException from connecting or reading leaves bitmap unchanged and is only
			// printed, not rethrown.
			e.printStackTrace();
		}
		return bitmap;
		}

}

/*
 * Static builders for the app's server API. Each method copies the fields the endpoint needs into
 * a key/value map, formats the endpoint URL from URL_BASE (inherited from HttpRequest, as are the
 * remaining request methods), and passes both to the HttpManager singleton's get or post together
 * with requestCode and listener. Nothing is returned: the reply reaches the listener, and
 * requestCode lets a listener that serves several requests tell them apart. Map keys and query
 * names must match the server's field names exactly. Ids, pages and types are formatted with %s
 * straight into the query string without encoding, so string ids must already be URL-safe. The
 * three upload methods go around the listener path: they build an OkHttp multipart request and
 * enqueue it with an OkHttp Callback. The class keeps no state, and no method here depends on
 * another having been called first.
 */
package com.cyremex.weareouting.util;

import com.cyremex.weareouting.model.Essay;
import com.cyremex.weareouting.model.Farm;
import com.cyremex.weareouting.model.ImUser;
import com.cyremex.weareouting.model.JimGroup;
import com.cyremex.weareouting.model.MainTask;
import com.cyremex.weareouting.model.MyTask;
import com.cyremex.weareouting.model.PartnerPerson;
import com.cyremex.weareouting.model.Product;
import com.cyremex.weareouting.model.ProductRebat;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.manager.HttpManager;

/**新版本的请求接口：只含 HttpRequest 中没有的方法形式，其余静态方法继承自 HttpRequest
 */
public class FarmHttpRequest extends HttpRequest {

	//用户<<<<<<<<<<<<<<<<<<<<

	/**获取当前登录用户信息
	 * @param requestCode
	 * @param listener
	 */
	public static void getLoginUserInfo(int requestCode, OnHttpResponseListener listener) {
		// The map is empty, so this request sends no caller-supplied parameters; the same holds
		// for every method below that builds an empty map.
		HashMap<String, Object> request = new HashMap<String, Object>();
		String url = String.format("%s/mobile/user/getloginuserinfo", URL_BASE);
		HttpManager.getInstance().get(request, url, requestCode, listener);
	}

	/**个人中心统计数 "a,b,c,d"
	 * @param requestCode
	 * @param listener
	 */
	public static void baseUserInfo(int requestCode, OnHttpResponseListener listener) {
		HashMap<String, Object> request = new HashMap<String, Object>();
		String url = String.format("%s/mobile/user/baseuserinfo", URL_BASE);
		HttpManager.getInstance().get(request, url, requestCode, listener);
	}

	/**微信注册登录
	 * @param imUser
	 * @param avatarurl
	 * @param requestCode
	 * @param listener
	 */
	public static void wxRegisterLogin(ImUser imUser, String avatarurl, int requestCode, OnHttpResponseListener listener) {
		// imUser must be non-null, because its getters are called at once. The avatar URL comes
		// from the separate argument, not from imUser.
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("account", imUser.getAccount());
		request.put("name", imUser.getName());
		request.put("sex", imUser.getSex());
		request.put("openid", imUser.getOpenid());
		request.put("city", imUser.getCity());
		request.put("avatarurl", avatarurl);
		String url = String.format("%s/mobilelogin/wxregisterlogin", URL_BASE);
		HttpManager.getInstance().post(request, url, true, requestCode, listener);
	}

	/**支付宝注册登录
	 * @param imUser
	 * @param avatarurl
	 * @param requestCode
	 * @param listener
	 */
	public static void zfbRegisterLogin(ImUser imUser, String avatarurl, int requestCode, OnHttpResponseListener listener) {
		// Same fields as the WeChat login, except that the Alipay user id goes under "zfbUid"
		// where the WeChat call sends "openid".
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("account", imUser.getAccount());
		request.put("name", imUser.getName());
		request.put("sex", imUser.getSex());
		request.put("zfbUid", imUser.getZfbUid());
		request.put("city", imUser.getCity());
		request.put("avatarurl", avatarurl);
		String url = String.format("%s/mobilelogin/zfbregisterlogin", URL_BASE);
		HttpManager.getInstance().post(request, url, true, requestCode, listener);
	}

	/**上传异常日志
	 * @param name
	 * @param content
	 * @param requestCode
	 * @param listener
	 */
	public static void addexceptionlog(String name, String content, int requestCode, OnHttpResponseListener listener) {
		// Only a name and a body of text are sent. The post flag here is false, as in
		// addIdentification and addTaskOrder, while most other posts in this class pass true.
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("name", name);
		request.put("content", content);
		String url = String.format("%s/mobile/addexceptionlog", URL_BASE);
		HttpManager.getInstance().post(request, url, false, requestCode, listener);
	}

	//实名认证、合伙人<<<<<<<<<<<<<<<<<<<<

	/**获取当前用户实名认证
	 * @param requestCode
	 * @param listener
	 */
	public static void getLoginIdentification(int requestCode, OnHttpResponseListener listener) {
		HashMap<String, Object> request = new HashMap<String, Object>();
		String url = String.format("%s/mobile/identification/getloginidentification", URL_BASE);
		HttpManager.getInstance().get(request, url, requestCode, listener);
	}

	/**提交实名认证
	 * @param type
	 * @param name
	 * @param phone
	 * @param requestCode
	 * @param listener
	 */
	public static void addIdentification(int type, String name, String phone, int requestCode, OnHttpResponseListener listener) {
		// type is autoboxed to Integer as it goes into the map, so the server receives a number,
		// not text.
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("type", type);
		request.put("name", name);
		request.put("phome", phone);
		String url = String.format("%s/mobile/identification/add", URL_BASE);
		HttpManager.getInstance().post(request, url, false, requestCode, listener);
	}

	/**获取当前用户合伙人信息
	 * @param requestCode
	 * @param listener
	 */
	public static void getLoginPartnerPerson(int requestCode, OnHttpResponseListener listener) {
		HashMap<String, Object> request = new HashMap<String, Object>();
		String url = String.format("%s/mobile/partnerperson/getloginpartnerperson", URL_BASE);
		HttpManager.getInstance().get(request, url, requestCode, listener);
	}

	/**按用户获取合伙人信息
	 * @param uid
	 * @param requestCode
	 * @param listener
	 */
	public static void getPartnerPersonbyuid(String uid, int requestCode, OnHttpResponseListener listener) {
		HashMap<String, Object> request = new HashMap<String, Object>();
		// uid is appended raw after "uid=", e.g. uid "42" gives
		// ".../partnerperson/getbyuid?uid=42".
		String url = String.format("%s/mobile/partnerperson/getbyuid?uid=%s", URL_BASE, uid);
		HttpManager.getInstance().get(request, url, requestCode, listener);
	}

	/**添加合伙人信息
	 * @param partnerPerson
	 * @param requestCode
	 * @param listener
	 */
	public static void addPartnerPerson(PartnerPerson partnerPerson, int requestCode, OnHttpResponseListener listener) {
		// A new record: no id is sent, so the server must assign one.
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("partnerLable", partnerPerson.getPartnerLable());
		request.put("playRole", partnerPerson.getPlayRole());
		request.put("investableMoney", partnerPerson.getInvestableMoney());
		request.put("investableTime", partnerPerson.getInvestableTime());
		request.put("personalAdvantage", partnerPerson.getPersonalAdvantage());
		String url = String.format("%s/mobile/partnerperson/add", URL_BASE);
		HttpManager.getInstance().post(request, url, true, requestCode, listener);
	}

	/**修改合伙人信息
	 * @param partnerPerson
	 * @param requestCode
	 * @param listener
	 */
	public static void editPartnerPerson(PartnerPerson partnerPerson, int requestCode, OnHttpResponseListener listener) {
		// Same five fields as addPartnerPerson, plus id, which selects the existing record to
		// overwrite. An id left null would target no record.
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("id", partnerPerson.getId());
		request.put("partnerLable", partnerPerson.getPartnerLable());
		request.put("playRole", partnerPerson.getPlayRole());
		request.put("investableMoney", partnerPerson.getInvestableMoney());
		request.put("investableTime", partnerPerson.getInvestableTime());
		request.put("personalAdvantage", partnerPerson.getPersonalAdvantage());
		String url = String.format("%s/mobile/partnerperson/edit", URL_BASE);
		HttpManager.getInstance().post(request, url, true, requestCode, listener);
	}

	//农场<<<<<<<<<<<<<<<<<<<<

	/**推荐(type 0)或近期访问(type 2)的农场列表
	 * @param farm
	 * @param type
	 * @param page
	 * @param limit
	 * @param requestCode
	 * @param listener
	 */
	public static void getRecommendFarmList(Farm farm, int type, int page, int limit, int requestCode, OnHttpResponseListener listener) {
		// Location and name filter travel in the body, while type, page and limit go in the query;
		// e.g. type 2, page 1, limit 20 gives ".../getrecommendfarmlist?type=2&page=1&limit=20".
		// farm must be non-null even when it serves only as a filter.
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("lon", farm.getLon());
		request.put("lat", farm.getLat());
		request.put("framName", farm.getFramName());
		String url = String.format("%s/mobile/farm/getrecommendfarmlist?type=%s&page=%s&limit=%s", URL_BASE, type, page, limit);
		HttpManager.getInstance().post(request, url, true, requestCode, listener);
	}

	/**农场列表（地理位置、关键字），type 0 景点 -1 商家
	 * @param farm
	 * @param isMy
	 * @param type
	 * @param page
	 * @param limit
	 * @param requestCode
	 * @param listener
	 */
	public static void getFarmList(Farm farm, int isMy, int type, int page, int limit, int requestCode, OnHttpResponseListener listener) {
		// Same body as getRecommendFarmList; isMy and type are added to the query, e.g. isMy 1,
		// type -1, page 3, limit 10 gives "?ismy=1&type=-1&page=3&limit=10".
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("lon", farm.getLon());
		request.put("lat", farm.getLat());
		request.put("framName", farm.getFramName());
		String url = String.format("%s/mobile/farmdata?ismy=%s&type=%s&page=%s&limit=%s", URL_BASE, isMy, type, page, limit);
		HttpManager.getInstance().post(request, url, true, requestCode, listener);
	}

	/**我的农场列表
	 * @param farm
	 * @param page
	 * @param requestCode
	 * @param listener
	 */
	public static void getMyFarmList(Farm farm, int page, int requestCode, OnHttpResponseListener listener) {
		// Filters by name only, with no location, and the page size is fixed at 10, so callers
		// step page by one to load more.
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("framName", farm.getFramName());
		String url = String.format("%s/mobile/farm/getmyfarmlist?page=%s&limit=10", URL_BASE, page);
		HttpManager.getInstance().post(request, url, true, requestCode, listener);
	}

	/**添加农场
	 * @param farm
	 * @param requestCode
	 * @param listener
	 */
	public static void AddFarm(Farm farm, int requestCode, OnHttpResponseListener listener) {
		// Sends the farm's descriptive fields, coordinates and city. "file" receives whatever
		// getFiles() returns, not file bytes, so any images must already be uploaded separately.
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("framName", farm.getFramName());
		request.put("mobile", farm.getMobile());
		request.put("general", farm.getGeneral());
		request.put("address", farm.getAddress());
		request.put("framTypename", farm.getFramTypename());
		request.put("framSmalltypename", farm.getFramSmalltypename());
		request.put("lon", farm.getLon());
		request.put("lat", farm.getLat());
		request.put("city", farm.getCity());
		request.put("file", farm.getFiles());
		String url = String.format("%s/mobile/farmadd", URL_BASE);
		HttpManager.getInstance().post(request, url, true, requestCode, listener);
	}

	/**编辑农场
	 * @param farm
	 * @param requestCode
	 * @param listener
	 */
	public static void EditFarm(Farm farm, int requestCode, OnHttpResponseListener listener) {
		// The same ten fields as AddFarm, with id first so the server can tell which farm to
		// update.
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("id", farm.getId());
		request.put("framName", farm.getFramName());
		request.put("mobile", farm.getMobile());
		request.put("general", farm.getGeneral());
		request.put("address", farm.getAddress());
		request.put("framTypename", farm.getFramTypename());
		request.put("framSmalltypename", farm.getFramSmalltypename());
		request.put("lon", farm.getLon());
		request.put("lat", farm.getLat());
		request.put("city", farm.getCity());
		request.put("file", farm.getFiles());
		String url = String.format("%s/mobile/editfarm", URL_BASE);
		HttpManager.getInstance().post(request, url, true, requestCode, listener);
	}

	/**农场详情
	 * @param fid
	 * @param requestCode
	 * @param listener
	 */
	public static void getFarmByid(String fid, int requestCode, OnHttpResponseListener listener) {
		HashMap<String, Object> request = new HashMap<String, Object>();
		// fid goes into the query unencoded, like every id in this class.
		String url = String.format("%s/mobile/getfarmbyid?fid=%s", URL_BASE, fid);
		HttpManager.getInstance().get(request, url, requestCode, listener);
	}

	/**农场是否有商品，code 100 为没有
	 * @param fid
	 * @param requestCode
	 * @param listener
	 */
	public static void cheackfarmhaveproduct(String fid, int requestCode, OnHttpResponseListener listener) {
		HashMap<String, Object> request = new HashMap<String, Object>();
		// A GET with fid only; the caller reads the reply code rather than a body to learn the
		// result.
		String url = String.format("%s/mobile/farm/cheackfarmhaveproduct?fid=%s", URL_BASE, fid);
		HttpManager.getInstance().get(request, url, requestCode, listener);
	}

	/**给农场补充图片
	 * @param imgid
	 * @param fid
	 * @param requestCode
	 * @param listener
	 */
	public static void supplementfarmimg(long imgid, long fid, int requestCode, OnHttpResponseListener listener) {
		HashMap<String, Object> request = new HashMap<String, Object>();
		// Both ids are longs and format as plain decimals, e.g. imgid 15 and fid 3 give
		// "?imgid=15&fid=3".
		String url = String.format("%s/mobile/farm/supplementfarmimg?imgid=%s&fid=%s", URL_BASE, imgid, fid);
		HttpManager.getInstance().get(request, url, requestCode, listener);
	}

	/**收到的留言总数
	 * @param requestCode
	 * @param listener
	 */
	public static void getleavemsgtotal(int requestCode, OnHttpResponseListener listener) {
		HashMap<String, Object> request = new HashMap<String, Object>();
		String url = String.format("%s/mobile/getleavemsgtotal", URL_BASE);
		// No filter and no paging: the server returns one total for the caller.
		HttpManager.getInstance().get(request, url, requestCode, listener);
	}

	//点赞、评论<<<<<<<<<<<<<<<<<<<<

	/**点赞/取消点赞，type 1 农场 2 漫谈
	 * @param type
	 * @param oid
	 * @param requestCode
	 * @param listener
	 */
	public static void fansforessay(int type, String oid, int requestCode, OnHttpResponseListener listener) {
		HashMap<String, Object> request = new HashMap<String, Object>();
		// type and oid both go in the query, so the same call works for either kind of target
		// named in the Javadoc; oid must match the id space of the chosen type.
		String url = String.format("%s/mobile/fansforessay?type=%s&oid=%s", URL_BASE, type, oid);
		HttpManager.getInstance().get(request, url, requestCode, listener);
	}

	/**发表评论
	 * @param objectId
	 * @param parentId
	 * @param content
	 * @param commentsType
	 * @param requestCode
	 * @param listener
	 */
	public static void addComment(String objectId, String parentId, String content, int commentsType, int requestCode, OnHttpResponseListener listener) {
		// The text is sent under "commentsContent", not "content". parentId is passed through as
		// given, whether it names another comment or is empty.
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("objectId", objectId);
		request.put("parentId", parentId);
		request.put("commentsType", commentsType);
		request.put("commentsContent", content);
		String url = String.format("%s/mobile/addessaycomments", URL_BASE);
		HttpManager.getInstance().post(request, url, true, requestCode, listener);
	}

	/**评论列表（分页）
	 * @param eid
	 * @param page
	 * @param requestCode
	 * @param listener
	 */
	public static void getCommentList(String eid, int page, int requestCode, OnHttpResponseListener listener) {
		HashMap<String, Object> request = new HashMap<String, Object>();
		// Page size is fixed at 10, e.g. page 2 gives "?eid=...&page=2&limit=10".
		String url = String.format("%s/mobile/getcommentsbyid?eid=%s&page=%s&limit=10", URL_BASE, eid, page);
		HttpManager.getInstance().get(request, url, requestCode, listener);
	}

	//漫谈<<<<<<<<<<<<<<<<<<<<

	/**发表漫谈
	 * @param content
	 * @param watchtype
	 * @param contentType
	 * @param file
	 * @param farmId
	 * @param requestCode
	 * @param listener
	 */
	public static void AddEssay(String content, int watchtype, int contentType, String file, String farmId, int requestCode, OnHttpResponseListener listener) {
		// file is a String sent as a form value, so the caller uploads the media first and passes
		// the reference the server returned. watchtype and contentType go through as plain ints.
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("content", content);
		request.put("watchtype", watchtype);
		request.put("contentType", contentType);
		request.put("file", file);
		request.put("farmId", farmId);
		String url = String.format("%s/mobile/essay/essayadd", URL_BASE);
		HttpManager.getInstance().post(request, url, true, requestCode, listener);
	}

	/**我的漫谈列表
	 * @param essay
	 * @param page
	 * @param requestCode
	 * @param listener
	 */
	public static void getMyEssayList(Essay essay, int page, int requestCode, OnHttpResponseListener listener) {
		// essay serves only as a filter holder: its coordinates and content text form the body,
		// and the page size is fixed at 10.
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("lon", essay.getLon());
		request.put("lat", essay.getLat());
		request.put("content", essay.getContent());
		String url = String.format("%s/mobile/essay/myessaydata?page=%s&limit=10", URL_BASE, page);
		HttpManager.getInstance().post(request, url, true, requestCode, listener);
	}

	/**我的漫谈统计数 "a,b,c,d"
	 * @param requestCode
	 * @param listener
	 */
	public static void baseEssayInfo(int requestCode, OnHttpResponseListener listener) {
		HashMap<String, Object> request = new HashMap<String, Object>();
		String url = String.format("%s/mobile/essay/baseessayinfo", URL_BASE);
		HttpManager.getInstance().get(request, url, requestCode, listener);
	}

	/**视频漫谈详情
	 * @param eid
	 * @param requestCode
	 * @param listener
	 */
	public static void getVideoEssaysbyid(long eid, int requestCode, OnHttpResponseListener listener) {
		HashMap<String, Object> request = new HashMap<String, Object>();
		// eid is a long here, while most other ids in this class are Strings.
		String url = String.format("%s/mobile/essay/getvideoessaysbyid?eid=%s", URL_BASE, eid);
		HttpManager.getInstance().get(request, url, requestCode, listener);
	}

	/**视频播放地址
	 * @param vid
	 * @param requestCode
	 * @param listener
	 */
	public static void getRtmpVideo(String vid, int requestCode, OnHttpResponseListener listener) {
		HashMap<String, Object> request = new HashMap<String, Object>();
		// vid goes into the query, and the reply carries the playback address.
		String url = String.format("%s/mobile/essay/getrtmpvideo?vid=%s", URL_BASE, vid);
		HttpManager.getInstance().get(request, url, requestCode, listener);
	}

	//通讯录、群组<<<<<<<<<<<<<<<<<<<<

	/**好友列表（关键字）
	 * @param keyword
	 * @param page
	 * @param requestCode
	 * @param listener
	 */
	public static void getFriendsList(String keyword, int page, int requestCode, OnHttpResponseListener listener) {
		// keyword is put into the map handed to get, while page and the fixed limit of 10 are
		// written into the URL itself.
		HashMap<String, Object> request = new HashMap<String, Object>();
		request.put("keyword", keyword);
		String url = String.format("%s/mobile/getfriendbyuid?page=%s&limit=10", URL_BASE, page);
		HttpManager.getInstance().get(request, url, requestCode, listener);
	}

	/**陌生人列表（关键字）
	 * @param keyword
	 * @param page
	 * @param requestCode
	 * @param listener
	 */
	public static void getStrangerList(String keyword, int page, int requestCode, OnHttpResponseListener listener) {
		// Same shape as getFriendsList, against the stranger list endpoint.
		HashMap<String, Object> request = new HashMap<String, Object>();
		request.put("keyword", keyword);
		String url = String.format("%s/mobile/getstrangerlist?page=%s&limit=10", URL_BASE, page);
		HttpManager.getInstance().get(request, url, requestCode, listener);
	}

	/**我的直播间列表
	 * @param group
	 * @param page
	 * @param requestCode
	 * @param listener
	 */
	public static void getMyGroupList(JimGroup group, int page, int requestCode, OnHttpResponseListener listener) {
		// Unlike most endpoints here, the path is under "/jim" rather than "/mobile"; group
		// supplies location and a name filter.
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("lon", group.getLon());
		request.put("lat", group.getLat());
		request.put("groupName", group.getGroupName());
		String url = String.format("%s/jim/getmygrouplist?page=%s&limit=10", URL_BASE, page);
		HttpManager.getInstance().post(request, url, true, requestCode, listener);
	}

	/**删除群组
	 * @param gid
	 * @param requestCode
	 * @param listener
	 */
	public static void DelGroup(String gid, int requestCode, OnHttpResponseListener listener) {
		HashMap<String, Object> request = new HashMap<String, Object>();
		// A plain GET with gid in the query, even though it deletes a group.
		String url = String.format("%s/jim/delgroup?gid=%s", URL_BASE, gid);
		HttpManager.getInstance().get(request, url, requestCode, listener);
	}

	/**开始直播
	 * @param gid
	 * @param vid
	 * @param requestCode
	 * @param listener
	 */
	public static void startLivevideo(String gid, String vid, int requestCode, OnHttpResponseListener listener) {
		HashMap<String, Object> request = new HashMap<String, Object>();
		// Pairs group id and video id in one query, e.g. "?gid=7&vid=abc".
		String url = String.format("%s/jim/startlivevideo?gid=%s&vid=%s", URL_BASE, gid, vid);
		HttpManager.getInstance().get(request, url, requestCode, listener);
	}

	/**结束直播
	 * @param gid
	 * @param requestCode
	 * @param listener
	 */
	public static void stoplivevideo(String gid, int requestCode, OnHttpResponseListener listener) {
		HashMap<String, Object> request = new HashMap<String, Object>();
		// Takes only the group id; no video id is needed to end the stream.
		String url = String.format("%s/jim/stoplivevideo?gid=%s", URL_BASE, gid);
		HttpManager.getInstance().get(request, url, requestCode, listener);
	}

	//商品<<<<<<<<<<<<<<<<<<<<

	/**我的商品列表
	 * @param proName
	 * @param page
	 * @param requestCode
	 * @param listener
	 */
	public static void getProductList(String proName, int page, int requestCode, OnHttpResponseListener listener) {
		// This overload hard-codes type=0 and ismy=1 and filters by name alone; e.g. page 1 gives
		// "list?type=0&ismy=1&page=1&limit=10".
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("proName", proName);
		String url = String.format("%s/mobile/product/list?type=0&ismy=1&page=%s&limit=10", URL_BASE, page);
		HttpManager.getInstance().post(request, url, true, requestCode, listener);
	}

	/**商品列表（地理位置、分类、农场、关键字）
	 * @param lon
	 * @param lat
	 * @param type
	 * @param framId
	 * @param proName
	 * @param page
	 * @param requestCode
	 * @param listener
	 */
	public static void getProductList(String lon, String lat, int type, String framId, String proName, int page, int requestCode, OnHttpResponseListener listener) {
		// The general overload hits the same endpoint with ismy=0 and a caller-chosen type, and
		// adds location and farm id to the body, so leaving framId null or empty leaves it to the
		// server whether the list is widened.
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("lon", lon);
		request.put("lat", lat);
		request.put("framId", framId);
		request.put("proName", proName);
		String url = String.format("%s/mobile/product/list?type=%s&ismy=0&page=%s&limit=10", URL_BASE, type, page);
		HttpManager.getInstance().post(request, url, true, requestCode, listener);
	}

	/**商品图片
	 * @param pid
	 * @param requestCode
	 * @param listener
	 */
	public static void getProductImg(String pid, int requestCode, OnHttpResponseListener listener) {
		HashMap<String, Object> request = new HashMap<String, Object>();
		// The id goes in the query; the reply lists the product's images.
		String url = String.format("%s/mobile/product/getproductimg?pid=%s", URL_BASE, pid);
		HttpManager.getInstance().get(request, url, requestCode, listener);
	}

	/**可代销的商品列表
	 * @param product
	 * @param page
	 * @param requestCode
	 * @param listener
	 */
	public static void getrebateProductList(Product product, int page, int requestCode, OnHttpResponseListener listener) {
		// Only getProName() is read from product, so a Product with just a name is enough.
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("proName", product.getProName());
		String url = String.format("%s/mobile/product/getrebateproductlist?page=%s&limit=10", URL_BASE, page);
		HttpManager.getInstance().post(request, url, true, requestCode, listener);
	}

	/**我代销的商品列表
	 * @param product
	 * @param page
	 * @param requestCode
	 * @param listener
	 */
	public static void getmyrebateProductList(Product product, int page, int requestCode, OnHttpResponseListener listener) {
		// Same body and paging as getrebateProductList, against the list of products the user
		// already resells.
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("proName", product.getProName());
		String url = String.format("%s/mobile/product/getmyrebateproductlist?page=%s&limit=10", URL_BASE, page);
		HttpManager.getInstance().post(request, url, true, requestCode, listener);
	}

	/**代销商品
	 * @param pid
	 * @param city
	 * @param lon
	 * @param lat
	 * @param requestCode
	 * @param listener
	 */
	public static void isrebatepproductadd(long pid, String city, String lon, String lat, int requestCode, OnHttpResponseListener listener) {
		// The product id goes in the query, while the reseller's city and coordinates go in the
		// body.
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("city", city);
		request.put("lon", lon);
		request.put("lat", lat);
		String url = String.format("%s/mobile/product/isrebatepproductadd?pid=%s", URL_BASE, pid);
		HttpManager.getInstance().post(request, url, true, requestCode, listener);
	}

	/**取消代销
	 * @param pid
	 * @param requestCode
	 * @param listener
	 */
	public static void isrebatepproductdel(long pid, int requestCode, OnHttpResponseListener listener) {
		// Removes the resale entry using only the product id, through a GET.
		HashMap<String, Object> request = new HashMap<String, Object>();
		String url = String.format("%s/mobile/product/isrebatepproductdel?pid=%s", URL_BASE, pid);
		HttpManager.getInstance().get(request, url, requestCode, listener);
	}

	/**修改代销商品
	 * @param productRebat
	 * @param requestCode
	 * @param listener
	 */
	public static void editbateproduct(ProductRebat productRebat, int requestCode, OnHttpResponseListener listener) {
		// id identifies the resale record; the farm and location fields replace the stored ones.
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("id", productRebat.getId());
		request.put("framId", productRebat.getFramId());
		request.put("framName", productRebat.getFramName());
		request.put("lon", productRebat.getLon());
		request.put("lat", productRebat.getLat());
		request.put("city", productRebat.getCity());
		String url = String.format("%s/mobile/product/isrebatepproductupdate", URL_BASE);
		HttpManager.getInstance().post(request, url, true, requestCode, listener);
	}

	//支付<<<<<<<<<<<<<<<<<<<<

	/**支付宝支付，data 为订单串
	 * @param orderid
	 * @param remark
	 * @param requestCode
	 * @param listener
	 */
	public static void zfbtoPay(long orderid, String remark, int requestCode, OnHttpResponseListener listener) {
		// The path is under "/api/alipay", and this call uses the post overload without the
		// boolean argument that other posts in this class pass.
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("orderid", orderid);
		request.put("remark", remark);
		String url = String.format("%s/api/alipay/topayforapp", URL_BASE);
		HttpManager.getInstance().post(request, url, requestCode, listener);
	}

	//任务<<<<<<<<<<<<<<<<<<<<

	/**任务列表
	 * @param mainTask
	 * @param isMy
	 * @param page
	 * @param requestCode
	 * @param listener
	 */
	public static void maintaskdata(MainTask mainTask, int isMy, int page, int requestCode, OnHttpResponseListener listener) {
		// Task type and location go in the body, while isMy goes in the query, so the same
		// endpoint serves both the full list and the user's own.
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("taskType", mainTask.getTaskType());
		request.put("lon", mainTask.getLon());
		request.put("lat", mainTask.getLat());
		String url = String.format("%s/mobile/task/maintaskdata?ismy=%s&page=%s&limit=10", URL_BASE, isMy, page);
		HttpManager.getInstance().post(request, url, true, requestCode, listener);
	}

	/**我发布的任务列表
	 * @param mainTask
	 * @param page
	 * @param requestCode
	 * @param listener
	 */
	public static void mymaintaskdata(MainTask mainTask, int page, int requestCode, OnHttpResponseListener listener) {
		// Filters by the publisher stored in mainTask plus location; the page size is fixed at 10.
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("pushUser", mainTask.getPushUser());
		request.put("lon", mainTask.getLon());
		request.put("lat", mainTask.getLat());
		String url = String.format("%s/mobile/task/mymaintaskdata?page=%s&limit=10", URL_BASE, page);
		HttpManager.getInstance().post(request, url, true, requestCode, listener);
	}

	/**任务详情
	 * @param taskid
	 * @param lon
	 * @param lat
	 * @param requestCode
	 * @param listener
	 */
	public static void getMainTaskById(String taskid, String lon, String lat, int requestCode, OnHttpResponseListener listener) {
		// Coordinates go in the map handed to get, and the task id goes in the URL as "tid".
		HashMap<String, Object> request = new HashMap<String, Object>();
		request.put("lon", lon);
		request.put("lat", lat);
		String url = String.format("%s/mobile/task/getmaintaskbyid?tid=%s", URL_BASE, taskid);
		HttpManager.getInstance().get(request, url, requestCode, listener);
	}

	/**发布任务，data 为任务ID
	 * @param mainTask
	 * @param requestCode
	 * @param listener
	 */
	public static void pushmaintask(MainTask mainTask, int requestCode, OnHttpResponseListener listener) {
		// All eleven task fields are sent as given; totalMoney is not derived from oneMoney and
		// taskTotal here, so the caller keeps them consistent.
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("taskContent", mainTask.getTaskContent());
		request.put("finishDatatime", mainTask.getFinishDatatime());
		request.put("taskUrl", mainTask.getTaskUrl());
		request.put("oneMoney", mainTask.getOneMoney());
		request.put("taskTotal", mainTask.getTaskTotal());
		request.put("taskType", mainTask.getTaskType());
		request.put("totalMoney", mainTask.getTotalMoney());
		request.put("lon", mainTask.getLon());
		request.put("lat", mainTask.getLat());
		request.put("taskUrlImg", mainTask.getTaskUrlImg());
		request.put("taskSampleImg", mainTask.getTaskSampleImg());
		String url = String.format("%s/mobile/task/pushmaintask", URL_BASE);
		HttpManager.getInstance().post(request, url, true, requestCode, listener);
	}

	/**编辑任务，data 为任务ID
	 * @param mainTask
	 * @param requestCode
	 * @param listener
	 */
	public static void editmaintask(MainTask mainTask, int requestCode, OnHttpResponseListener listener) {
		// The same eleven fields as pushmaintask, with id first to select the task being edited.
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("id", mainTask.getId());
		request.put("taskContent", mainTask.getTaskContent());
		request.put("finishDatatime", mainTask.getFinishDatatime());
		request.put("taskUrl", mainTask.getTaskUrl());
		request.put("oneMoney", mainTask.getOneMoney());
		request.put("taskTotal", mainTask.getTaskTotal());
		request.put("taskType", mainTask.getTaskType());
		request.put("totalMoney", mainTask.getTotalMoney());
		request.put("lon", mainTask.getLon());
		request.put("lat", mainTask.getLat());
		request.put("taskUrlImg", mainTask.getTaskUrlImg());
		request.put("taskSampleImg", mainTask.getTaskSampleImg());
		String url = String.format("%s/mobile/task/editmaintask", URL_BASE);
		HttpManager.getInstance().post(request, url, true, requestCode, listener);
	}

	/**任务下单，data 为订单ID
	 * @param taskId
	 * @param requestCode
	 * @param listener
	 */
	public static void addTaskOrder(String taskId, int requestCode, OnHttpResponseListener listener) {
		// Only the task id is sent; the post flag is false, as in addexceptionlog.
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("taskId", taskId);
		String url = String.format("%s/mobile/task/addtaskorder", URL_BASE);
		HttpManager.getInstance().post(request, url, false, requestCode, listener);
	}

	/**识别图片中的二维码，data 为解析出的地址
	 * @param imgid
	 * @param requestCode
	 * @param listener
	 */
	public static void getqrresult(String imgid, int requestCode, OnHttpResponseListener listener) {
		// Sends an image id, not image data, so the image is uploaded beforehand.
		HashMap<String, Object> request = new HashMap<String, Object>();
		String url = String.format("%s/mobile/task/getqrresult?imgid=%s", URL_BASE, imgid);
		HttpManager.getInstance().get(request, url, requestCode, listener);
	}

	/**提交做任务的结果，data 为我的任务ID
	 * @param taskId
	 * @param result
	 * @param requestCode
	 * @param listener
	 */
	public static void pushtaskresult(String taskId, String result, int requestCode, OnHttpResponseListener listener) {
		// The result text is sent under "taskResult"; taskId names the task it belongs to.
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("taskId", taskId);
		request.put("taskResult", result);
		String url = String.format("%s/mobile/task/pushtaskresult", URL_BASE);
		HttpManager.getInstance().post(request, url, true, requestCode, listener);
	}

	/**审核任务提交：state 3 通过，4 不通过
	 * @param myTaskId
	 * @param state
	 * @param requestCode
	 * @param listener
	 */
	public static void audittask(String myTaskId, int state, int requestCode, OnHttpResponseListener listener) {
		// The submission id goes under the key "id", and state is sent as the int given, with no
		// check that it is 3 or 4.
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("id", myTaskId);
		request.put("state", state);
		String url = String.format("%s/mobile/task/audittask", URL_BASE);
		HttpManager.getInstance().post(request, url, true, requestCode, listener);
	}

	/**待审核的任务提交
	 * @param myTask
	 * @param page
	 * @param requestCode
	 * @param listener
	 */
	public static void mytaskauditdata(MyTask myTask, int page, int requestCode, OnHttpResponseListener listener) {
		// Only the task id is read from myTask, narrowing the review list to that task's
		// submissions.
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("taskId", myTask.getTaskId());
		String url = String.format("%s/mobile/task/mytaskauditdata?page=%s&limit=10", URL_BASE, page);
		HttpManager.getInstance().post(request, url, true, requestCode, listener);
	}

	/**我在做的任务
	 * @param myTask
	 * @param page
	 * @param requestCode
	 * @param listener
	 */
	public static void mytaskdata(MyTask myTask, int page, int requestCode, OnHttpResponseListener listener) {
		// Filters the user's ongoing tasks by publisher name, with a fixed page size of 10.
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("pushUserName", myTask.getPushUserName());
		String url = String.format("%s/mobile/task/mytaskdata?page=%s&limit=10", URL_BASE, page);
		HttpManager.getInstance().post(request, url, true, requestCode, listener);
	}

	/**教案列表
	 * @param page
	 * @param requestCode
	 * @param listener
	 */
	public static void getTeachingPlanList(int page, int requestCode, OnHttpResponseListener listener) {
		// Takes only the page number; the page size is fixed at 10.
		HashMap<String, Object> request = new HashMap<String, Object>();
		String url = String.format("%s/mobile/teachingplan/list?page=%s&limit=10", URL_BASE, page);
		HttpManager.getInstance().get(request, url, requestCode, listener);
	}

	//文件上传<<<<<<<<<<<<<<<<<<<<

	public static void upVideoFile(File file, Callback callback) {
		// Video, mobile image and farm image uploads share upload() and differ only in endpoint
		// path.
		upload("/uploadvideo", file, callback);
	}

	public static void upMobileImage(File file, Callback callback) {
		upload("/mobile/upmobileimage", file, callback);
	}

	public static void upsupplementfarmimg(File file, Callback callback) {
		upload("/mobile/farm/upsupplementfarmimg", file, callback);
	}

	/**
	 * Builds a multipart form with a single part named "file", using the file's own name and a
	 * generic binary content type. The path must begin with "/", because it is appended directly
	 * to URL_BASE: "/uploadvideo" gives URL_BASE + "/uploadvideo". The file's bytes are read only
	 * when OkHttp writes the body, so a missing or unreadable file shows up through the callback's
	 * failure method rather than as an exception here.
	 */
	private static void upload(String path, File file, Callback callback) {
		MultipartBody body = new MultipartBody.Builder()
		.setType(MultipartBody.FORM)
		.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file))
		.build();
		String url = String.format("%s%s", URL_BASE, path);
		Request request = new Request.Builder().url(url).post(body).build();
		// The OkHttp client comes from HttpManager for this URL, and enqueue returns at once;
		// callback then runs on an OkHttp worker thread, so any UI changes it makes must be posted
		// back to the main thread.
		HttpManager.getInstance().getHttpClient(url).newCall(request).enqueue(callback);
	}

}

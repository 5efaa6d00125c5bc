/*
 * Sends report notifications through a messaging SDK and signs users in from it. The builders fill
 * rich or news messages with the configured media id and a read-more link. That link goes through
 * the platform's OAuth authorize endpoint, and the send methods attach an access token from
 * getToken. getToken caches a TokenResultHolder in a field shared by every send and lookup call,
 * and fetches again only when the cache is empty or expired. sso exchanges a code for user info,
 * then finds the local mapping row by openid, then by the detail user_id, and otherwise registers
 * a new user with a random password. It then records the login time and returns the TSysUser row.
 */
package com.norlevio.bi.analysisreports.services.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norlevio.bi.analysisreports.mappers.DocumentChapterMapper;
import com.norlevio.bi.analysisreports.mappers.StaffMapper;
import com.norlevio.bi.analysisreports.mappers.SysUserMapper;
import com.norlevio.bi.analysisreports.mappers.TSysUserMapper;
import com.norlevio.bi.analysisreports.mappers.TSysUserQingtuiMapper;
import com.norlevio.bi.analysisreports.models.Document;
import com.norlevio.bi.analysisreports.models.DocumentChapter;
import com.norlevio.bi.analysisreports.models.MethodResult;
import com.norlevio.bi.analysisreports.models.TSysUser;
import com.norlevio.bi.analysisreports.models.TSysUserQingtui;
import com.norlevio.bi.analysisreports.models.TSysUserQingtuiExample;
import com.norlevio.bi.analysisreports.models.TSysUserQingtuiResult;
import com.norlevio.bi.analysisreports.models.TokenResultHolder;
import com.norlevio.bi.analysisreports.services.ConfigService;
import com.norlevio.bi.analysisreports.services.QingtuiService;
import com.norlevio.bi.analysisreports.util.HttpUtil;
import com.cisdi.nudgeplus.sdk.datamng.ClientUtils;
import com.cisdi.nudgeplus.sdk.exception.IllegalRequestException;
import com.cisdi.nudgeplus.sdk.service.MassMessageService;
import com.cisdi.nudgeplus.sdk.service.OAuthService;
import com.cisdi.nudgeplus.sdk.service.ServiceMessageService;
import com.cisdi.nudgeplus.sdk.service.TokenService;
import com.cisdi.nudgeplus.tmsbeans.beans.ResultWapper;
import com.cisdi.nudgeplus.tmsbeans.beans.TokenResult;
import com.cisdi.nudgeplus.tmsbeans.beans.UserInfoResult;
import com.cisdi.nudgeplus.tmsbeans.model.Article;
import com.cisdi.nudgeplus.tmsbeans.model.NewsMsg;
import com.cisdi.nudgeplus.tmsbeans.model.RichMedia;
import com.cisdi.nudgeplus.tmsbeans.model.RichMsg;
import com.cisdi.nudgeplus.tmsbeans.model.RichUrl;
import com.x3platform.data.DataSourceName;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * As a Spring service this is one shared instance, so the cached token and injected settings are
 * seen by all callers.
 */
@Service
public class QingtuiServiceImpl implements QingtuiService {

	/**
	 * Stored as the state of every user registered by this class.
	 */
	public static final int USER_STATE_VALID = 1;

	/**
	 * Role code given to new users, used both for registration and for the user-role relation.
	 */
	public static final String ROLE_GENERAL = "general";

	/**
	 * Media id of the image attached to every rich message and used as the article thumbnail.
	 */
	@Value( "${MEDIA_ID}" )
	protected String MEDIA_ID;

	@Value( "${APP_ID}" )
	protected String appId;

	@Value( "${APP_SECRET}" )
	protected String appSecret;

	/**
	 * Base of the direct HTTP detail lookup in getDetailUserJson; baseURL, below, prefixes the
	 * authorize link.
	 */
	@Value( "${qingtui_host}" )
	protected String qingtuiHost;

	@Value( "${baseURL}" )
	protected String baseURL;

	@Autowired
	private Environment env;

	@Autowired
	protected TSysUserQingtuiMapper tSysUserQingtuiMapper;

	@Autowired
	private SysUserMapper sysUserMapper;
	
    @Autowired
    StaffMapper staffMapper;

	@Autowired
	TSysUserMapper tSysUserMapper;

	@Autowired
	ConfigService configService;

	@Autowired
    DocumentChapterMapper documentChapterMapper;

	protected String defaultPassword = "changeme";

	/**
	 * Read and replaced only by getToken; null until the first successful fetch.
	 */
	protected TokenResultHolder tokenResultHolder;

	/**
	 * Used both to URL-encode the redirect target and to decode HTTP responses.
	 */
	protected String charset = "utf-8";

	private final SecureRandom passwordRandom = new SecureRandom();

	/**
	 * Builds the password for newly registered users: 12 random bytes, each written as two
	 * lowercase hex digits, giving 24 characters.
	 */
	private String newUserPassword() {
		byte[] bytes = new byte[12];
		passwordRandom.nextBytes(bytes);
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// The mask turns the byte into 0..255, and %02x pads it, so byte 10 gives "0a" and
			// byte -1 gives "ff".
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	@Override
	@DataSourceName("iobportDataSource")
	public String sendMessage2Subscriber(DocumentChapter documentChapter)throws Exception {
		
		// The null check comes before building because buildRichMsg dereferences the chapter.
		if (documentChapter == null) {
			throw new Exception("日报不存在");
		}

        // Outside the try, so an encoding error from the builder propagates instead of becoming
        // "failed".
        RichMsg richMsg = buildRichMsg(documentChapter);

		System.out.println("=======richMsg:"+richMsg);
		
		// Token and send errors are caught and reported as the string "failed", so callers must
		// check the return value.
		try {
			String token = getToken().getTokenResult().getAccess_token();
			return ServiceMessageService.sendRichMsg(richMsg, token);
		} catch(Exception e) {
			e.printStackTrace();
			return "failed";
		}
	}

	@Override
	public String sendArticleMsg(Document document) {
		// A null document or any send error yields "failed" rather than an exception.
		if(document==null)return "failed";
		NewsMsg newsMsg = buildNewsMsg(document);
		try {
			String token = getToken().getTokenResult().getAccess_token();
			return ServiceMessageService.sendNewsMsg(newsMsg, token);
		} catch(Exception e) {
			e.printStackTrace();
			return "failed";
		}
	}

	@Override
	public String sendArticleMsg(Document document, List userList) {

		// Mass send to the given users; a null document or list returns "failed" without fetching
		// a token.
		if(document==null || userList==null)return "failed";

		NewsMsg newsMsg = buildNewsMsg(document);
		try {
			String token = getToken().getTokenResult().getAccessToken();
			return MassMessageService.sendNewsMsg(userList, newsMsg,token);
		} catch(Exception e) {
			e.printStackTrace();
			return "failed";
		}

	}

	/**
	 * The chapter name serves as title, body and image name. The read-more link sends the reader
	 * through the authorize endpoint, with a redirect to the portal's /qingtui/sso carrying f=p02
	 * and the chapter's document id.
	 */
	@Override
	public RichMsg buildRichMsg(DocumentChapter documentChapter)throws UnsupportedEncodingException {
		RichMsg richMsg = new RichMsg();
		richMsg.setTitle(documentChapter.getName());
		richMsg.setBody(documentChapter.getName());
		richMsg.setXtime(System.currentTimeMillis());
		RichMedia rm = new RichMedia();
		
		rm.setMedia_id(MEDIA_ID);
		rm.setName(documentChapter.getName());
		
		List<RichMedia> imgList = new ArrayList<RichMedia>(1);
		imgList.add(rm);
		richMsg.setImgList(imgList);

		RichUrl ru = new RichUrl();
		ru.setName("阅读全文");
		ru.setUrl(baseURL+"/oauth2/authorize?appid="+appId+"&redirect_uri="+URLEncoder.encode(
				configService.getValue(ConfigService.serverHostPrefix, "http://portal.example")+"/qingtui/sso?f=p02&did=" + documentChapter.getDocumentId(), charset));
		List<RichUrl> urlList = new ArrayList<RichUrl>(1);
		urlList.add(ru);
		richMsg.setUrlList(urlList);

		System.out.println("=======class:"+richMsg.getClass());

		return richMsg;
	}

	@Override
	public NewsMsg buildNewsMsg(Document document) {
		NewsMsg newsMsg = new NewsMsg();
		
		List<Article> articles = new ArrayList<Article>();
		Article article = new Article();
		article.setTitle(document.getTitle());
		if(document.getAccountName()!=null)
			article.setAuthor(document.getAccountName());
		// A new formatter per call keeps it unshared, since SimpleDateFormat is not thread-safe.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date();
		String dateString = df.format(date);
		// Title and date are joined with no separator, so title "Sales" gives "Sales" followed
		// directly by the yyyy-MM-dd date.
		article.setContent(document.getTitle()+dateString);

		article.setThumb_media_id(MEDIA_ID);
	    // The link comes from the h5url environment property plus the document id as a query
	    // parameter.
	    article.setUrl(env.getProperty("h5url") + "?documentId=" + document.getId() + "&key=&_k=5t1t2h");
		articles.add(article);
		newsMsg.setArticles(articles);

		return newsMsg;
	}

	@Override
	public List getUserList() {
		List list = new ArrayList();

		return list;
	
	}

	@Override
	@DataSourceName("iobportDataSource")
	public String sendMessage2Subscriber(String daily_id) throws Exception {

		return null;
	}

	@Override
	public String sendMessage2Multi(String html, List<String> userList) throws Exception {
		// Same shape as buildRichMsg, but the html text is both title and body, the image name is
		// fixed and the redirect carries f=p01 with no document id.
		RichMsg richMsg = new RichMsg();
		richMsg.setTitle(html);
		richMsg.setBody(html);
		richMsg.setXtime(System.currentTimeMillis());

		//media_id:  图片媒体id
		//name: 外链名字
		//url: 外链地址
		
		RichMedia rm = new RichMedia();
		rm.setMedia_id(MEDIA_ID);
		rm.setName("图片名称");

		List<RichMedia> imgList = new ArrayList<RichMedia>(1);
		imgList.add(rm);
		richMsg.setImgList(imgList);

		RichUrl ru = new RichUrl();
		ru.setName("阅读全文");
		ru.setUrl(baseURL+"/oauth2/authorize?appid="+appId+"&redirect_uri="+URLEncoder.encode(
				configService.getValue(ConfigService.serverHostPrefix, "http://portal.example")+"/qingtui/sso?f=p01", charset));
		List<RichUrl> urlList = new ArrayList<RichUrl>(1);
		urlList.add(ru);
		richMsg.setUrlList(urlList);

		// Unlike the other senders, token and send errors here propagate to the caller.
		String token = getToken().getTokenResult().getAccess_token();
		return MassMessageService.sendRichMsg(userList, richMsg,token);
	}

	@Override
	public TokenResultHolder getToken() throws Exception {
		// Returns the cached holder while it is present and not expired.
		if (tokenResultHolder != null && !tokenResultHolder.isExpired()) return tokenResultHolder;
		TokenResult r = TokenService.getToken(appId, appSecret);
		// A null fetch keeps the previous holder, even an expired one; the exception below comes
		// only when no token was ever obtained.
		if (r != null) {
			tokenResultHolder = new TokenResultHolder(r);
		}
		if (tokenResultHolder == null) throw new Exception("无法获取到access_token");
		return tokenResultHolder;
	}
	
	@Override
	public JSONObject getDetailUserJson(String openid) throws Exception {
		String atoken = getToken().getTokenResult().getAccess_token();
		// open_id and the token are placed in the query string; the returned JSON supplies the
		// user_id, name, mobile, mail, comment, avatar, guest and org_list fields read by
		// createUserDetail.
		String url = qingtuiHost + "/team/member/openid/detail?open_id="+openid+"&access_token=" + atoken;
		return HttpUtil.getJson(url, charset);
	}
	
	//CURL https://open.qingtui.im/v1/team/member/openid/detail?access_token=***&open_id=***
	@Override
	public TSysUserQingtuiResult getDetailUser(String openid) throws Exception {
		// Same detail lookup through the SDK client, using a path relative to its configured base.
		Map<String, String> queryParams = new HashMap();
		String atoken = getToken().getTokenResult().getAccess_token();
		queryParams.put("access_token", atoken);
		queryParams.put("open_id", openid);
        ResultWapper<TSysUserQingtuiResult> resultWapper = ClientUtils.get("/../team/member/openid/detail", queryParams, TSysUserQingtuiResult.class);

        // An error response is raised as IllegalRequestException instead of returning a null
        // result.
        if (resultWapper.isError()) {
            throw new IllegalRequestException(resultWapper.getErrorResult());
        }

        return resultWapper.getResult();
	}
	
	@Override
	@DataSourceName( "dappDataSource" )
	public MethodResult createUserById(JSONArray arr){
		
		// Each element is cast to JSONObject and registered with no openid. A bad element or a
		// mapper exception stops the loop and propagates, and users created before it stay
		// created.
		Iterator it = arr.iterator();
		while(it.hasNext()) {
			JSONObject o = (JSONObject)it.next();
			createUserDetail(o, null);
		}
		
		return MethodResult.ok();
	}

	@DataSourceName( "dappDataSource" )
	public MethodResult sso(String qt_code) {
		UserInfoResult user = null;
		TSysUserQingtui tuser = null;
		try {
			user = getQingtuiUser(qt_code);
		} catch(Exception e) {
			e.printStackTrace();
			return MethodResult.failed("登录轻推异常: "+e);
		}
		
		if(user==null) {
			return MethodResult.failed("登录轻推失败");
		}
		
		
		JSONObject duser = null;
		// The openid lookup comes first, so the remote detail call is made only for users not yet
		// linked by openid.
		tuser = getUserByOpenid(user.getOpenid());
		try {
			
			// describe can throw, which is why this logging sits inside the try.
			System.out.println("UserInfoResult="+BeanUtils.describe(user));
			
			

			if(tuser==null) {
				duser = getDetailUserJson(user.getOpenid());
			}
			
		} catch(Throwable e) {
			e.printStackTrace();
			System.err.println(""+e);
			return MethodResult.failed("获取轻推用户详细信息异常:"+e);
		}
			
			
		// Not found by openid: the row may exist under the detail user_id as its key, and storing
		// the openid on it lets the next sso find it in the first lookup.
		if(tuser==null) {
			if(duser!=null) {
				tuser = tSysUserQingtuiMapper.selectByPrimaryKey(duser.getString(DetailNames.user_id));
				if(tuser!=null) {
					fillOpenid(tuser,user.getOpenid());
				}
			}
		}
			
		try {
			if(tuser==null) {
				// 新用户  - 创建用户
				System.out.println("创建用户:openid="+user.getOpenid());
				if(duser==null) {
					return MethodResult.failed("获取轻推用户详细信息失败");
				}
				
				// Only reached with detail data, which supplies the login name, user id and
				// profile fields.
				tuser = createUserDetail(duser, user.getOpenid());
			}
			
			if(tuser==null) {
				return MethodResult.failed("查询用户失败");
			}
			// 更新登录时间
			ssoLogin(tuser.getUserid());
			
			// 获取登录用户信息
			TSysUser tsu = tSysUserMapper.selectByPrimaryKey(tuser.getUserid());	
			MethodResult r = MethodResult.ok();
			r.setResult(tsu);

			return r;
		} catch(Exception e) {
			e.printStackTrace();
			return MethodResult.failed("查询用户异常:"+e);
		}
		
	}
	
	public void fillOpenid(TSysUserQingtui tuser, String openid) {
		// Only uid and openid are set, so the selective update changes just the openid of the row
		// keyed by that uid.
		TSysUserQingtui b = new TSysUserQingtui();
		b.setOpenid(openid);
		b.setUid(tuser.getUid());
		tSysUserQingtuiMapper.updateByPrimaryKeySelective(b);
	}
	
	public TSysUserQingtui getUserByOpenid(String openid) {
		// by openid
		TSysUserQingtuiExample b = new TSysUserQingtuiExample();
		b.createCriteria().andOpenidEqualTo(openid);
		List<TSysUserQingtui> list = tSysUserQingtuiMapper.selectByExample(b);
		// Returns the first match, or null when none match.
		return (list==null || list.size()==0)?null:list.get(0);
	}
	
	public UserInfoResult getQingtuiUser(String qt_code) {
		return OAuthService.getUserInfo(appId, appSecret, qt_code);
	}
	
	public void ssoLogin(String userid) {
        sysUserMapper.userLoginTime(userid);
	}

	@DataSourceName( "dappDataSource" )
	public TSysUserQingtui queryOrCreateUser(UserInfoResult user) {
		// Looks up by uid and creates the user only when no row exists.
		TSysUserQingtui tuser = tSysUserQingtuiMapper.selectByPrimaryKey(user.getUid());
		if(tuser==null) return createUser(user);
		return tuser;
	}

	public TSysUserQingtui createUser(UserInfoResult user) {
		String code = ROLE_GENERAL;
		// The openid serves as login name, user id and openid all at once.
		String userid = user.getOpenid();
		userRegist(userid, user.getUsername(), newUserPassword(), code, USER_STATE_VALID, userid);

		TSysUserQingtui t = new TSysUserQingtui();
		t.setAvatar(user.getAvatar());
		t.setOpenid(userid);
		t.setName(user.getUsername());
		t.setUid(user.getUid());
		t.setUserid(userid);
		tSysUserQingtuiMapper.insertSelective(t);
		return t;
	}

	// 暂时不使用标准属性名
	public interface DetailNames {
		/** 用户ID */
		String user_id = "user_id";
	}

	/** 创建用户 */
	public TSysUserQingtui createUserDetail(JSONObject duser, String openid) {
		// The login name is the staff code parsed from the comment, else the mobile, else the
		// email. A comment with no staff code and mobile "13800000000" gives that mobile.
		String code = ROLE_GENERAL;
		String comm = duser.getString("comment");
		String starffCode = parseStaffCode(comm);
		String userid = duser.getString(DetailNames.user_id);
		String mobile = duser.getString("mobile");
		String email = duser.getString("mail");
		String loginId = StringUtils.isEmpty(starffCode)?(StringUtils.isEmpty(mobile)?email:mobile):starffCode;
		userRegist(loginId, duser.getString("name"), newUserPassword(), code, USER_STATE_VALID, userid);

		TSysUserQingtui t = new TSysUserQingtui();
		t.setAvatar(duser.getString("avatar"));
		t.setOpenid(openid);
		t.setName(duser.getString("name"));
		// The detail user_id is stored as both uid and userid, matching the key used by the sso
		// fallback lookup.
		t.setUid(userid);
		t.setUserid(userid);
		t.setComment(comm);
		t.setGuest(duser.getString("guest"));
		t.setMail(email);
		t.setMobile(mobile);
		// Only the first entry of org_list is kept as orgid.
		t.setOrgid(getStringListFirst(duser.getJSONArray("org_list")));
		tSysUserQingtuiMapper.insertSelective(t);
		return t;
	}

	public String parseStaffCode(String comment) {
		// 例如: 某某-部门,工号：0000:职务
		if(comment==null) return null;
		// Splits on ASCII or full-width colons and commas. "某某-部门,工号：0000:职务" gives [某某-部门, 工号,
		// 0000, 职务], so the result is "0000".
		String[] ss = comment.split(":|,|\uff1a|\uff0c");
		for(int i=0;i<ss.length;i++) {
			// The label must be a whole token; null is returned when it is missing or is the last
			// token.
			if("工号".equals(ss[i]) && ss.length>i+1) return ss[i+1].trim();
		}
		return null;
	}

	public static String getStringListFirst(JSONArray arr) {
		// Null for a missing or empty array, and for a null first element.
		if(arr==null || arr.size()==0) return null;
		Object o = arr.get(0);
		return o==null?null:o.toString();
	}
	
	
	/**
	* 用户注册
	*
	* @param user_name                用户名
	* @param nick_name                用户昵称
	* @param password                 用户密码
	* @param code                     用户角色
	* @param state                    用户状态
	*/
	@DataSourceName( "dappDataSource" )
	public Boolean userRegist(String user_name,
	String nick_name,
	String password,
	String code,
	int state,
	String userId) {
		// Registers through staffMapper, then links the role by user name. The result is
		// overwritten with true, so it reports true whenever neither call throws.
		Boolean result = false;
		
		result = staffMapper.userRegist(user_name, nick_name, password, code, state, userId);
		sysUserMapper.addUserRoleRelation(user_name, code);
		result = true;
		
	    return result;
	}

	// 测试用
	protected UserInfoResult getTestUserInfoResult() {
		UserInfoResult u = new UserInfoResult();
		u.setOpenid("0f2bc01f32494abeb841eea152c98208");
		u.setUid("uid0001");
		u.setUsername("俩号");
		return u;
	}

	public String getAppId() {
		return appId;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}
	
}

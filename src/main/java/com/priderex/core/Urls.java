/*
 * Defines the server endpoint URLs as constants. Each is built by appending an index.php query
 * with fixed m, c and a actions to one base host. The host is read once when the class loads, so
 * every URL reflects the system property as it was at that moment. Constants ending in = expect
 * callers to append a value such as an id or a sign.
 */
package com.priderex.core;

/**
 * url常量
 */
public class Urls {

	/**
	 * System.getProperty returns the second argument when the property is unset, so the default
	 * base applies without configuration; a trailing slash here would produce a double slash,
	 * because every path starts with one.
	 */
	public static final String HOST = System.getProperty("priderex.host", "https://www.app-service.example");	//HTTPS地址，由系统属性 priderex.host 指定
	public static final String LOGIN = HOST + "/index.php?m=appapi&c=index&a=login"; //登录
	public static final String REGISTER = HOST + "/index.php?m=appapi&c=index&a=register"; //注册
	/**
	 * deviceType=1 is fixed in the query, so every version check asks for the same device type.
	 */
	public static final String GET_VERSION = HOST + "/index.php?m=appapi&c=index&a=appUpdate&deviceType=1"; //获取版本号
	public static final String CREATE_DIARY = HOST + "/index.php?m=appapi&c=index&a=createPost"; //创建日记
	public static final String CREATE_DIARY_BOOK = HOST + "/index.php?m=appapi&c=index&a=createPostGroup"; //创建专辑
	public static final String HOSPITAL_LIST = HOST + "/index.php?m=appapi&c=index&a=getHospitals"; //医院列表
	/**
	 * Ends with hid=, so the hospital id is appended directly, for example HOSPITAL_DETAIL + 12;
	 * the 200x200 size parameters are fixed.
	 */
	public static final String HOSPITAL_DETAIL = HOST + "/index.php?m=appapi&c=index&a=getHospital&width=200&height=200&hid="; //医院首页
	public static final String HOSPITAL_ALBUM = HOST + "/index.php?m=appapi&c=index&a=getHospitalAlbums";	//照片墙
	public static final String DOCTOR_LIST = HOST + "/index.php?m=appapi&c=index&a=getDoctors"; //搜索医生列表
	public static final String DIARY_LIST = HOST + "/index.php?m=appapi&c=index&a=getPostGroups"; //该医院下的所有帖子
	public static final String POST_LIST = HOST + "/index.php?m=appapi&c=index&a=getPosts"; //帖子列表
	public static final String POST_DETAIL = HOST + "/index.php?m=appapi&c=index&a=getDetailPost"; //帖子详情
	public static final String MY_PREF_LIST = HOST + "/index.php?m=appapi&c=index&a=getMyActivities"; //提交过申请的优惠活动
	public static final String PROJECT_LIST = HOST + "/index.php?m=appapi&c=index&a=getItems"; //在售项目列表
	public static final String PROJECT_INFO = HOST + "/index.php?m=appapi&c=index&a=getItemDetail&itemid="; //项目详情
	public static final String DIARY_BOOK_DETAIL = HOST + "/index.php?m=appapi&c=index&a=getDetailGroup"; //帖子组信息
	public static final String MY_ATTENTION_LIST = HOST + "/index.php?m=appapi&c=index&a=getFavorite";  //我的关注
	public static final String DEL_ATTENTION = HOST + "/index.php?m=appapi&c=index&a=delFavorite"; //取消关注
	public static final String MY_DIARY_BOOK_LIST = HOST + "/index.php?m=appapi&c=index&a=getDiary"; //我的专辑列表
	public static final String HOME_TOP_AD = HOST +  "/index.php?m=appapi&c=index&a=getAdvertisement&id="; //首页广告
	public static final String REPLY_POST = HOST + "/index.php?m=appapi&c=index&a=addPostComment"; //帖子下评论
	public static final String ENTROLL_ACTIVITY = HOST + "/index.php?m=appapi&c=index&a=applyActivity"; //报名活动
	/**
	 * The image size parameters are baked into the query, so a different size needs a new
	 * constant.
	 */
	public static final String PREF_ACTIVITY_LIST = HOST + "/index.php?m=appapi&c=index&a=getActivities&width=270&height=280"; //优惠活动列表
	public static final String PREF_ACTIVITY_DETAIL = HOST + "/index.php?m=appapi&c=index&a=getDetailActivity&width=640&height=540"; //优惠活动详情
	public static final String GET_ALL_HOSPITAL = HOST + "/index.php?m=appapi&c=index&a=getAllHospitals"; //获取所有医院，包括在售和未在售的
	public static final String MY_DYNAMIC_LIST = HOST + "/index.php?m=appapi&c=index&a=getDynamic"; //用户动态
	public static final String EDIT_MEMEBER_INFO = HOST + "/index.php?m=appapi&c=index&a=editMemberInfo"; //编辑用户基本资料
	public static final String UPLOAD_IMAGE = HOST + "/index.php?m=appapi&c=index&a=uploadSingleImage"; //上传图片
	public static final String SEND_MSG = HOST + "/index.php?m=appapi&c=index&a=sendPrivateMsg"; //发送私信
	public static final String COLLECT_HOSPITAL = HOST + "/index.php?m=appapi&c=index&a=addLiked"; //收藏医院
	public static final String SYSTEM_NOTICE_LIST = HOST + "/index.php?m=appapi&c=index&a=getSystemMessage"; //系统通知列表
	/**
	 * Ends with sign= after fixed 50x50 size parameters, so the sign value the caller appends
	 * becomes the last parameter.
	 */
	public static final String Chat_Content_LIST = HOST + "/index.php?m=appapi&c=index&a=getPrivateMsg&width=50&height=50&sign="; //消息正文
	/**
	 * pageSize=10 is fixed, and any further parameters must be appended starting with &.
	 */
	public static final String MSG_LIST = HOST + "/index.php?m=appapi&c=index&a=getPrivateMsgList&pageSize=10"; //私信列表
	public static final String MODIFY_PWD = HOST + "/index.php?m=appapi&c=index&a=modifyPassword"; //修改密码
	public static final String NOT_READ_MSG_NUM = HOST + "/index.php?m=appapi&c=index&a=getMessageNoticeNum&sign="; //获取未读消息数
	/**
	 * Ends with connectid=, so the caller appends the connect id as the final parameter.
	 */
	public static final	String GET_QQ_ACCOUNT_STATE = HOST + "/index.php?m=appapi&c=index&a=qq_login&connectid="; //查询QQ帐号登录状态
	public static final String GET_MY_ALL_DAIRY_BOOK = HOST + "/index.php?m=appapi&c=index&a=getAllDiarys&sign="; //获取用户的所有日记本
	
}

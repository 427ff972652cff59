/*
 * Turns JSON response strings into the app's model objects, with one public static parser per
 * response shape. Most parsers read a "data" member that is an array or an object, and copy fields
 * with opt* getters, so a missing key gives an empty string, 0 or false instead of failing. On a
 * JSONException each parser prints the stack trace and returns what it built so far: a list
 * (possibly empty), a partly filled object, or null where the object is created only after parsing
 * "data". Shared helpers do the repeated work: getDisTime formats ages, getDays counts days,
 * removeStartAndEndComma trims item strings and getReplyList nests comments. Two methods act
 * beyond parsing: savePro writes every category through ProjectDao, and turnToMember starts an
 * activity chosen by Global's current user.
 */
package com.priderex.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import com.priderex.activity.member.LoginActivity;
import com.priderex.activity.member.MemberCenterActivity;
import com.priderex.dao.ProjectDao;
import com.priderex.model.Ad;
import com.priderex.model.Chat;
import com.priderex.model.Diary;
import com.priderex.model.Doctor;
import com.priderex.model.Dynamic;
import com.priderex.model.Favourite;
import com.priderex.model.Hospital;
import com.priderex.model.Post;
import com.priderex.model.Preferential;
import com.priderex.model.PrivateMsg;
import com.priderex.model.Project;
import com.priderex.model.ProjectInfo;
import com.priderex.model.Reply;
import com.priderex.model.SystemNotice;
import com.priderex.model.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state, so every method can be called in any order from any screen. The lint suppression
 * covers the locale-less SimpleDateFormat that getDays creates.
 */
@SuppressLint("SimpleDateFormat") public class CreateData {


	/**
	 * 轮转图
	 * @param result
	 * @return
	 */
	public static List<Ad> getAdList(String result) {
		// Created before the try so callers always get a list, never null, even when the response
		// is malformed.
		List<Ad> adList = new ArrayList<Ad>();
		try {
			// The response must be an object whose "data" member is an array of ad entries.
			JSONArray jsnArr = new JSONObject(result).optJSONArray("data");
			for (int i = 0; i < jsnArr.length(); i++) {
				JSONObject jsn = jsnArr.optJSONObject(i);
				Ad ad = new Ad();
				// 轮播图名
				ad.setName(jsn.optString("name"));
				// 轮播图描述
				ad.setDescription(jsn.optString("description"));
				// The link, image and alt text sit two levels down under "setting" and then "1",
				// while the name and description are read from the entry itself.
				JSONObject jsnContent = jsn.optJSONObject("setting").optJSONObject("1");
				// 链接地址
				ad.setLinkUrl(jsnContent.optString("linkurl"));
				// 图地址
				ad.setImgeUrl(jsnContent.optString("imageurl"));
				ad.setAlt(jsnContent.optString("alt"));
				adList.add(ad);
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}

		return adList;
	}

	/**
	 * 保存分类信息,并且返回父类信息
	 * @param result
	 * @param context
	 * @return
	 */
	public static List<Project> savePro(String result, Context context) {
		// Collects only top-level categories for the caller, while every category, parent or
		// child, goes to the database.
		List<Project> projectList = new ArrayList<Project>();
		try {
			// One DAO serves the whole loop, and each parsed category is inserted as soon as it is
			// built.
			ProjectDao proDao = new ProjectDao(context);
			JSONObject jsn = new JSONObject(result).optJSONObject("data");
			// Here "data" is an object keyed by category, not an array, so its keys are walked and
			// each key is used only to fetch its value.
			Iterator<?> keyIter = jsn.keys();
			while (keyIter.hasNext()) {
				JSONObject proJsn = jsn.optJSONObject((String) keyIter.next());
				Project project = new Project();
				project.setId(proJsn.optString("linkageid"));
				project.setName(proJsn.optString("name"));
				project.setParentId(proJsn.optString("parentid"));
				project.setChildIds(proJsn.optString("arrchildid"));
				proDao.insert(project);
				// 找出parentid为0,即为父类
				if (project.getParentId().equals("0")) {
					projectList.add(project);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Child categories are not returned; they stay reachable through the stored parent id and
		// the "arrchildid" string.
		return projectList;
	}
	/**
	 * 美丽日记
	 * @param result
	 * @return
	 */
	public static List<Diary> getDiaryList(String result) {
		List<Diary> diaryList = new ArrayList<Diary>();
		try {
			JSONArray jsnArr = new JSONObject(result).optJSONArray("data");
			for (int i = 0; i < jsnArr.length(); i++) {
				JSONObject jsn = jsnArr.optJSONObject(i);
				Diary diary = new Diary();
				diary.setId(jsn.optString("id"));
				// 美丽日记的项目名
				diary.setProjectName(jsn.optString("project_names"));
				// 医院id
				diary.setHospitalId(jsn.optString("hospital_id"));
				// 医院名称
				diary.setHospitalName(jsn.optString("hospital_name"));
				// 回复数量
				diary.setPostNum(jsn.optString("post_num"));
				// 医生名字
				diary.setDoctor(jsn.optString("doctor_name"));
				// 用户ID
				diary.setUserId(jsn.optString("uid"));
				// 日记before的photo数组
				ArrayList<String> beforUrls = new ArrayList<String>();
				// The list is filled only when "photos_before" is a non-empty array; otherwise an
				// empty list is still set, so the diary never carries a null list.
				if (jsn.optJSONArray("photos_before")!=null&&jsn.optJSONArray("photos_before").length()>0) {
					JSONArray jsnArrBefore = jsn.optJSONArray("photos_before");
					for (int j = 0; j < jsnArrBefore.length(); j++) {
						beforUrls.add(jsnArrBefore.optString(j));
					}
				}
				diary.setBeforePhotoUrls(beforUrls);
				// 日记after的photo
				diary.setAfterPhotoUrl(jsn.optString("photos_after"));
				// 是否是医院
				diary.setHostipal(jsn.optBoolean("is_hospital"));
				diaryList.add(diary);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return diaryList;
	}

	/**
	 * 医院列表
	 * @param result
	 * @return
	 */
	public static List<Hospital> getHospitalList(String result) {
		List<Hospital> hospitalList = new ArrayList<Hospital>();
		try {
			JSONArray jsnArr = new JSONObject(result).optJSONArray("data");
			for (int i = 0; i < jsnArr.length(); i++) {
				JSONObject jsn = jsnArr.optJSONObject(i);
				Hospital hospital = new Hospital();
				hospital.setId(jsn.optString("userid"));
				hospital.setName(jsn.optString("title"));
				hospital.setType(jsn.optString("type"));
				// The items string may carry a comma at either end, e.g. ",3,5," is stored as
				// "3,5".
				hospital.setProjects(removeStartAndEndComma(jsn.optString("items")));
				hospital.setImgUrl(jsn.optString("thumb"));
				hospital.setHot(jsn.optString("popularity"));
				// 成立时间
				hospital.setCreateTime(jsn.optString("founding_time"));
				// 地址
				hospital.setLocation(jsn.optString("address"));
				hospitalList.add(hospital);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return hospitalList;
	}
	
	/**
	 * Removes at most one leading and one trailing comma. Null or empty input is returned as is.
	 * Trace: ",,a," becomes ",a," after the first step and ",a" after the second.
	 */
	private static String removeStartAndEndComma(String str){
		if(str!=null&&str.length()>0){
			if(str.startsWith(",")){
				// The pattern "," matches a literal comma, and the string starts with one, so this
				// drops exactly the first character.
				str = str.replaceFirst(",", "");
			}
			if(str.endsWith(",")){
				str = str.substring(0, str.length()-1);
			}
		}
		return str;
	}
	/**
	 * 回复
	 * @param result
	 * @return
	 */
	public static List<Post> getPostList(String result,long diarybookCreateTime) {
		// diarybookCreateTime is in seconds; pass -1 to skip computing each post's day offset.
		List<Post> postList = new ArrayList<Post>();
		try {
			JSONArray jsnArr = new JSONObject(result).optJSONArray("data");
			for (int i = 0; i < jsnArr.length(); i++) {
				JSONObject jsn = jsnArr.optJSONObject(i);
				Post post = new Post();
				post.setId(jsn.optString("id"));
				// 标题
				post.setTitle(jsn.optString("title"));
				// 显示状态,待审核或者已审核
				post.setShowStatus(jsn.optString("show_status"));
				// 用户名
				post.setUserName(jsn.optString("username"));
				// 回复类型
				post.setType(jsn.optString("post_type"));
				// 帖子日期
				post.setPostDate(jsn.optString("post_date"));
				// 创建时间
				post.setCreateTime(getDisTime(jsn.optLong("create_time")));
				// sticky
				post.setSticky(jsn.optInt("sticky"));
				// 回复数量
				post.setReplyNum(jsn.optInt("reply_nums"));
				// 是否是医院
				post.setIs_hospital(jsn.optBoolean("is_hospital")?1:0);
				// 内容
				JSONArray jsnArrContent = jsn.optJSONArray("contents");
				// The contents array is kept as raw JSON text for later display, and is also
				// scanned just below for images.
				post.setContents(jsnArrContent.toString());
				// 图片地址集合
				List<String> imgUrls = new ArrayList<String>();
				for (int j = 0; j < jsnArrContent.length(); j++) {
					JSONObject jsnContent = jsnArrContent.optJSONObject(j);
					// Each content element is an object, and only those with key "2" count as
					// image URLs; other elements are skipped.
					if (jsnContent.has("2")) {
						imgUrls.add(jsnContent.optString("2"));
					}
				}
				post.setImgUrls(imgUrls);
				// 日记本创建时间
				if (diarybookCreateTime!=-1) {
					// The post's yyyy-MM-dd date is parsed by DisplayUtil and divided by 1000, so
					// it is on the same seconds scale as diarybookCreateTime.
					long post_date=(DisplayUtil.getTimeBySeconds(jsn.optString("post_date"), "yyyy-MM-dd"))/1000;
					// The cast binds to the difference before the division, and integer division
					// truncates. Examples: 172800 s gives 2 days, 100000 s gives 1.
					int days =(int) (post_date-diarybookCreateTime)/(3600*24);
					// A post dated before the diary book was created reports day 0 rather than a
					// negative number.
					days = days<0?0:days;
					post.setDays(days);
				}
				postList.add(post);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postList;
	}

	// 计算时间差
	public static String getDisTime(long seconds) {
		Date curDate = new Date(System.currentTimeMillis());
		long diff = curDate.getTime() - seconds*1000;
		long day = diff / (24 * 60 * 60 * 1000);
		// hour is the hours left after whole days, and min is the minutes left after whole hours.
		long hour = (diff / (60 * 60 * 1000) - day * 24);
		long min = ((diff / (60 * 1000)) - day * 24 * 60 - hour * 60);
		if (day > 0) {
			return day + "天前";
		}
		if (hour > 0) {
			return hour + "小时前";
		}
		if (min > 3) {
			return min + "分钟前";
		}
		return "刚刚";
	};
	
	/**
	 * 美丽空间
	 * @param result
	 * @return
	 */
	public static Hospital getHospital(String result) {
		// Stays null if parsing fails before "data" is read as an object.
		Hospital hospital = null;
		try {
			JSONObject jsn = new JSONObject(result).optJSONObject("data");
			hospital = new Hospital();
			hospital.setId(jsn.optString("userid"));
			// 医院名
			hospital.setName(jsn.optString("title"));
			// 医院类型
			hospital.setType(jsn.optString("type"));
			// 项目
			hospital.setProjects(removeStartAndEndComma(jsn.optString("items")));
			// 图片
			hospital.setImgUrl(jsn.optString("thumb"));
			// 人气
			hospital.setHot(jsn.optString("popularity"));
			// 成立时间
			hospital.setCreateTime(jsn.optString("founding_time"));
			// 位置地址
			hospital.setLocation(jsn.optString("address"));
			// 网站
			hospital.setWebsite(jsn.optString("website"));
			// 电话,即联系方式
			hospital.setTel(jsn.optString("contact"));
			// 营业时间
			hospital.setOpenTime(jsn.optString("opening_time"));
			//介绍
			hospital.setDesc(jsn.optString("content"));
			// 入驻时间
			hospital.setLocateTime(jsn.optString("inTime"));
			// Days since "inTime", rounded up by getDays.
			hospital.setActiveDays(getDays(jsn.optString("inTime")));
			hospital.setQq(jsn.optString("qq"));
			hospital.setWeixin(jsn.optString("weixin"));
			// Here "items" is read as an object whose values carry "name". The names are joined
			// with trailing spaces, e.g. "A B ", and replace the projects string set earlier. When
			// "items" is not an object the result is "".
			String projects="";
			JSONObject itemJsn = jsn.optJSONObject("items");
			if (itemJsn!=null) {
				Iterator<?> keyIter=itemJsn.keys();
				while (keyIter.hasNext()) {
					JSONObject proJsn = itemJsn.optJSONObject((String)keyIter.next());
					projects+=proJsn.optString("name")+" ";
				}
			}
			hospital.setProjects(projects);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return hospital;
	}
	/**
	 * Counts days from a yyyy-MM-dd date to today. Today is formatted and parsed with the same
	 * pattern, so both values pass through the same parser at day precision. Example: a date two
	 * days back returns 2.
	 */
	public static long getDays(String strDate){
		Date myDate=new Date();
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		long currentTime=(DisplayUtil.getTimeBySeconds(sdf.format(myDate), "yyyy-MM-dd"))/1000;
		long locateTime = (DisplayUtil.getTimeBySeconds(strDate, "yyyy-MM-dd"))/1000;
		long days = (currentTime-locateTime)/(3600*24);
		// Any leftover part of a day counts as a whole day, e.g. 1.5 days' worth of seconds gives
		// 2.
		if ((currentTime-locateTime)%(3600*24)!=0) {
			days+=1;
		}
		return days;
	}
	/**
	 * 医生
	 * @param result
	 * @return
	 */
	public static List<Doctor> getDoctors(String result) {
		List<Doctor> doctorList = new ArrayList<Doctor>();
		try {
			JSONArray jsnArr = new JSONObject(result).optJSONArray("data");
			for (int i = 0; i < jsnArr.length(); i++) {
				JSONObject jsn = jsnArr.optJSONObject(i);
				Doctor doctor = new Doctor();
				doctor.setId(jsn.optString("id"));
				// 医生名字
				doctor.setName(jsn.optString("name"));
				// 性别
				doctor.setSex(jsn.optString("sex"));
				// 职位
				doctor.setDuty(jsn.optString("duty"));
				// 图片
				doctor.setPhotoUrl(jsn.optString("photo"));
				// 经验
				doctor.setExprience(jsn.optString("experience"));
				// 擅长项目
				JSONObject itemJsn = jsn.optJSONObject("items");
				// The doctor's projects are the "name" values of the "items" object, each followed
				// by a space; the string stays "" when "items" is absent.
				String projects = "";
				if (itemJsn != null) {
					Iterator<?> keyIter = itemJsn.keys();
					while (keyIter.hasNext()) {
						JSONObject proJsn = itemJsn.optJSONObject((String) keyIter.next());
						projects += proJsn.optString("name") + " ";
					}
				}
				// 项目
				doctor.setProjects(projects);
				doctorList.add(doctor);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return doctorList;
	}

	/**
	 * 获取贴吧或者回复详细内容
	 * @param result
	 * @param type
	 * @return
	 */
	public static Post getPost(String result, int type) {
		// Null unless "data" parses as an object. type 0 additionally reads the rating block and
		// day offset.
		Post post = null;
		try {
			JSONObject jsn = new JSONObject(result).optJSONObject("data");
			post = new Post();
			// 贴吧帖子id
			post.setId(jsn.optString("id"));
			// 用户id
			post.setUserId(jsn.optString("uid"));
			// 是否是医院 0普通用户，1医院
			post.setIs_hospital(jsn.optInt("is_hospital"));
			// 是否认证
			post.setIndentified(jsn.optInt("identified"));
			post.setTitle(jsn.optString("title"));
			// 用户名
			post.setUserName(jsn.optString("username"));
			// 回复时间
			post.setPostDate(jsn.optString("post_date"));
			// 创建时间
			post.setCreateTime(getDisTime(jsn.optLong("create_time")));
			// 访问量
			post.setVisitNum(jsn.optString("views"));
			// 用户头像
			post.setPhotoUrl(jsn.optString("photo"));
			// 内容
			post.setContents(jsn.optJSONArray("content").toString());
			// 获取回复列表
			List<Reply> replyList = getReplyList(jsn.optJSONArray("comments").toString());
			post.setReplyList(replyList);
			// Counts only top-level replies, because nested ones sit inside their parents' lists.
			post.setReplyNum(replyList.size());
			// 当类型是0，获取评价以及创建时间距离日记本创建时间
			if (type == 0) {
				// 评价
				JSONObject jsnRaty = jsn.optJSONObject("raty");
				// 满意度
				post.setSatisfication(jsnRaty.optInt("satisfication"));
				// 消肿度
				post.setSwelling(jsnRaty.optInt("swelling"));
				// 疼痛感
				post.setPain(jsnRaty.optInt("pain"));
				// 疤痕
				post.setScar(jsnRaty.optInt("scar"));
				// 创建时间距离日记本创建时间
				post.setDays(jsn.optInt("days"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return post;
	}

	/**
	 * Builds a two-level reply tree. Entries whose "reply_to_comment_id" is "0" go into the
	 * returned list; any other entry is appended to the sub-list of the top-level reply with that
	 * id. A parent must be top-level and appear earlier in the array; an entry whose parent is not
	 * found that way is left out of the result.
	 */
	private static List<Reply> getReplyList(String strJsnArr) throws JSONException {
		List<Reply> replyList = new ArrayList<Reply>();
		JSONArray jsnArrReply = new JSONArray(strJsnArr);
		if (jsnArrReply != null) {
			for (int i = 0; i < jsnArrReply.length(); i++) {
				Reply reply = new Reply();
				JSONObject jsnReply = jsnArrReply.optJSONObject(i);
				// 回复id
				reply.setId(jsnReply.optString("id"));
				// 用户id
				reply.setUserId(jsnReply.optString("userid"));
				// 用户名
				reply.setUserName(jsnReply.optString("username"));
				// 回复时间
				reply.setTime(getDisTime(jsnReply.optLong("creat_at")));
				// 是否匿名
				reply.setAnonymous(jsnReply.optInt("anonymous"));
				// 内容
				reply.setContent(jsnReply.optJSONArray("content").toString());
				// 用户头像
				reply.setPhotoUrl(jsnReply.optString("avatar"));
				// 当不是回复的主回复，而是回复那些楼层消息
				if(!jsnReply.optString("reply_to_comment_id").equals("0")){
					List<Reply> replyList2=null;
					for(Reply reply2:replyList){
						if (reply2.getId().equals(jsnReply.optString("reply_to_comment_id"))) {
							// The sub-list is created on the first child, and later children reuse
							// the parent's existing list.
							if(reply2.getReplyList()==null){
								replyList2 = new ArrayList<Reply>();
							}else{
								replyList2 = reply2.getReplyList();
							}
							replyList2.add(reply);
							reply2.setReplyList(replyList2);
							// Ids are expected to be unique, so the search stops at the first
							// match.
							break;
						}
					}
				}else{
					replyList.add(reply);
				}
			}
		}
		return replyList;
	}


	/**
	 * 特惠
	 * @param result
	 * @return
	 */
	public static List<Preferential> getPrefList(String result) {
		List<Preferential> prefList = new ArrayList<Preferential>();
		try {
			JSONArray jsnArr = new JSONObject(result).optJSONArray("data");
			for (int i = 0; i < jsnArr.length(); i++) {
				JSONObject jsn = jsnArr.optJSONObject(i);
				Preferential pref = new Preferential();
				pref.setId(jsn.optString("id"));
				pref.setTitle(jsn.optString("title"));
				pref.setStartTime(jsn.optString("startTime"));
				pref.setEndTime(jsn.optString("endTime"));
				pref.setEnrollNum(jsn.optString("apply_num"));
				pref.setVisitNum(jsn.optString("views"));
				pref.setPhotoUrl(jsn.optString("image_url"));
				// 剩余时间
				pref.setRemainTime(jsn.optLong("remaing_time"));
				prefList.add(pref);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return prefList;
	}

	/**
	 * 聊天
	 * @param result
	 * @return
	 */
	public static List<Chat> getChatList(String result) {
		// Messages come back in the reverse of the server's array order.
		List<Chat> chatList = new ArrayList<Chat>();
		try {
			JSONArray jsnArr = new JSONObject(result).optJSONArray("data");
			for (int i = 0; i < jsnArr.length(); i++) {
				JSONObject jsn = jsnArr.optJSONObject(i);
				Chat chat = new Chat();
				chat.setId(jsn.optString("id"));
				// 发送人ID
				chat.setFid(jsn.optString("fid"));
				// 接受人ID
				chat.setHid(jsn.optString("hid"));
				// 内容
				chat.setContent(jsn.getJSONArray("content").getJSONObject(0).getString("1"));
				// 时间
				chat.setTime(jsn.optString("formatCreateTime"));
				//反转数据
				chatList.add(0, chat);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return chatList;
	}

	/**
	 * 特惠详情
	 * @param result
	 * @return
	 */
	public static Preferential getPreferential(String result) {
		// Null unless "data" parses as an object.
		Preferential pref = null;
		try {

			JSONObject jsn = new JSONObject(result).optJSONObject("data");
			pref = new Preferential();
			// 特惠id
			pref.setId(jsn.optString("id"));
			// 特惠标题
			pref.setTitle(jsn.optString("title"));
			// 开始时间
			pref.setStartTime(jsn.optString("startTime"));
			// 结束时间
			pref.setEndTime(jsn.optString("endTime"));
			// 报名人数
			pref.setEnrollNum(jsn.optString("apply_num"));
			// 内容
			pref.setContents(jsn.optJSONArray("content").toString());
			// 参与规则
			pref.setRules(jsn.optJSONArray("rule").toString());
			// 剩余时间
			pref.setRemainTime(jsn.optLong("remaing_time"));
			// 医院名称
			pref.setHospitalName(jsn.optString("creator_name"));
			// 创建者ID
			pref.setCreatorId(jsn.optString("creator_id"));
			List<String> imgUrls = new ArrayList<String>();
			// Up to four optional image keys are checked in order, and present but empty values
			// are skipped, so the list holds 0 to 4 URLs.
			String[] keys={"image1","image2","image3","image4"};
			for(String key:keys){
				// has() guarantees the key exists, so getString here throws only if the value is
				// JSON null.
				if (jsn.has(key)&&!jsn.getString(key).equals("")) {
					imgUrls.add(jsn.optString(key));
				}
			}
			pref.setImgUrls(imgUrls);
			// 项目
			String projects="";
			JSONObject jsnPro = jsn.optJSONObject("projects");
			if (jsnPro!=null) {
				Iterator<?> keyIter=jsnPro.keys();
				while (keyIter.hasNext()) {
					// The project names are the keys of "projects", not its values, joined with
					// trailing spaces.
					projects+=keyIter.next()+" ";
				}
			}
			pref.setProjects(projects);
			//医院信息
			JSONObject jsnHospital = jsn.optJSONObject("hospitalInfo");
			// With hospital info, a Hospital is attached whose id comes from "creator_id"; without
			// it, only the creator's avatar is stored.
			if (jsnHospital!=null) {
				Hospital hospital = new Hospital();
				hospital.setId(jsn.optString("creator_id"));
				hospital.setName(jsnHospital.optString("title"));
				hospital.setType(jsnHospital.optString("type"));
				hospital.setImgUrl(jsnHospital.optString("thumb"));
				hospital.setQq(jsnHospital.optString("qq"));
				hospital.setWeixin(jsnHospital.optString("weixin"));
				pref.setHospital(hospital);
			}else {
				pref.setCreatorPhoto(jsn.optString("avatar"));
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return pref;
	}

	/**
	 * 日记本desc
	 * @param result
	 * @return
	 */
	public static Diary getDiaryBookDesc(String result) {
		// Created before the try, so the caller always gets a Diary, filled as far as parsing got.
		Diary diary = new Diary();
		try {
			JSONObject jsn = new JSONObject(result).optJSONObject("data");
			diary.setId(jsn.optString("id"));
			diary.setTitle(jsn.optString("title"));
			diary.setUserId(jsn.optString("uid"));
			diary.setUserName(jsn.optString("username"));
			diary.setHospitalName(jsn.optString("hospital_name"));
			diary.setHospitalId(jsn.optString("hospital_id"));
			diary.setDoctor(jsn.optString("doctor_name"));
			// 费用
			diary.setPrice(jsn.optString("price"));
			// 手术时间
			diary.setOperatoinDate(jsn.optString("operation_date"));
			diary.setType(jsn.optInt("post_type"));
			diary.setPhotoUrl(jsn.optString("avatar"));

			// Project names come from the keys of "projects" via getProjects.
			diary.setProjectName(getProjects(jsn.optJSONObject("projects")));
			diary.setIdentifiedState(jsn.optInt("identified"));
			// 日记BEFORE的photo
			ArrayList<String> beforePhotos = new ArrayList<String>();
			// isNull is true for a missing key as well as JSON null. Each photo is an object whose
			// "url" is taken.
			if (!jsn.isNull("photos")) {
				JSONArray jsnArr = jsn.optJSONArray("photos");
				for (int i = 0; i < jsnArr.length(); i++) {
					beforePhotos.add(jsnArr.optJSONObject(i).optString("url"));
				}
			}
			diary.setBeforePhotoUrls(beforePhotos);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return diary;
	}

	// 获取项目
	private static String getProjects(JSONObject proJsn) {
		String projects = "";
		if (proJsn != null) {
			Iterator<?> keyIter = proJsn.keys();
			while (keyIter.hasNext()) {
				projects = projects + keyIter.next() + " ";
			}
		}
		return projects;
	}

	/**
	 * 项目详情
	 * @param result
	 * @return
	 */
	public static ProjectInfo getProjectInfo(String result) {
		ProjectInfo project = null;
		try {
			JSONObject jsn = new JSONObject(result).optJSONObject("data");
			project = new ProjectInfo();
			project.setId(jsn.optString("id"));
			// 项目名
			project.setName(jsn.optString("title"));
			// 介绍
			project.setDesc(jsn.optString("content"));
			// 花费
			project.setPrice(jsn.optString("price"));
			// 安全指数
			project.setSafety(jsn.optInt("safety"));
			// 复杂指数
			project.setComplex(jsn.optInt("complex"));
			// 满意度
			project.setSatisfaction(jsn.optString("satisfaction"));
			// 手术时间
			project.setOperationTime(jsn.optString("operation_time"));
			// 拆线时间
			project.setRemoveStitchTime(jsn.optString("clearing_time"));
			// 住院时间
			project.setResidenceTime(jsn.optString("residence_time"));
			// 住院方式
			project.setHospitalization(jsn.optString("hospitalization"));
			// 麻醉方式
			project.setAnesthesiaMethod(jsn.optString("anesthesia_method"));
			// 恢复流程
			project.setRecoveryProcess(jsn.optString("recovery_process"));
			// 优势
			project.setAdvantage(jsn.optString("advantage"));
			// 劣势
			project.setDisadvantage(jsn.optString("disadvantage"));
			// 注意事项
			JSONArray jsnArrNotice = jsn.optJSONArray("notice");
			// Each notice is prefixed with a newline, and the first newline is then removed, so
			// ["x","y"] becomes "x\ny". An empty array leaves "".
			String notice = "";
			for (int i = 0; i < jsnArrNotice.length(); i++) {
				notice += "\n" + jsnArrNotice.optString(i);
			}
			notice = notice.replaceFirst("\n", "");
			project.setNotice(notice);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return project;
	}
	
	
	/**
	 * 医院相册的地址
	 * @param result
	 * @return
	 */
	public static List<String> getHospitalAlbumUrls(String result){
		List<String> urls = new ArrayList<String>();
		try {
			JSONArray jsnArr = new JSONObject(result).optJSONArray("data");
			for(int i=0;i<jsnArr.length();i++){
				urls.add(jsnArr.optJSONObject(i).optString("url"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return urls;
	}
	
	/**
	 * 从json数据中获取状态值
	 * @param result
	 * @return
	 */
	public static int getStatus(String result) {
		// Returns 0 when the text is not JSON or has no "status".
		int status = 0;
		try {
			status = new JSONObject(result).optInt("status");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return status;
	}

	/**
	 * 从json返回值中获取错误信息
	 * @param result
	 * @return
	 */
	public static String getErrorMsg(String result) {
		// Returns "" when the text is not JSON or has no "message".
		String msg = "";
		try {
			msg = new JSONObject(result).optString("message");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return msg;
	}

	/**
	 * 获取用户信息
	 * @param result
	 * @return
	 */
	public static User getUser(String result) {
		// Null unless both "data" and "data.memberInfo" are objects.
		User user = null;
		try {
			JSONObject jsn = new JSONObject(result).optJSONObject("data");
			// Most fields come from "memberInfo", but "sign" is read from "data" itself.
			JSONObject jsnUser = jsn.optJSONObject("memberInfo");
			user = new User();
			user.setUserId(jsnUser.optString("userid"));
			user.setUserName(jsnUser.optString("username"));
			user.setBeautyHeart(jsnUser.optInt("point"));
			user.setEmail(jsnUser.optString("email"));
			user.setNickName(jsnUser.optString("nickname"));
			// "lastdate" is a number that DisplayUtil formats as "yyyy-MM-dd HH:mm".
			user.setLastDate(DisplayUtil.getFormatTime(jsnUser.optLong("lastdate"), "yyyy-MM-dd HH:mm"));
			user.setPhotoUrl(jsnUser.optString("avatar"));
			user.setSign(jsn.optString("sign"));
			// 用户类型
			user.setType(jsnUser.optInt("modelid"));
			// 用户状态
			user.setStatus(jsnUser.optInt("status"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return user;
	}

	/**
	 * 用户动态
	 * @param result
	 * @return
	 */
	public static List<Dynamic> getDynamicList(String result) {
		// Every field is copied as delivered; "kind" becomes the numeric type and "kindid" the
		// source id.
		List<Dynamic> dynamicList = new ArrayList<Dynamic>();
		try {
			JSONArray jsnArr = new JSONObject(result).optJSONArray("data");
			for (int i = 0; i < jsnArr.length(); i++) {
				JSONObject jsn = jsnArr.optJSONObject(i);
				Dynamic dynamic = new Dynamic();
				dynamic.setId(jsn.optString("id"));
				dynamic.setUserId(jsn.optString("userid"));
				dynamic.setOperator(jsn.optString("op_username"));
				dynamic.setAction(jsn.optString("op"));
				dynamic.setContent(jsn.optString("title"));
				dynamic.setDate(jsn.optString("create_time"));
				dynamic.setSourceId(jsn.optString("kindid"));
				dynamic.setType(jsn.optInt("kind"));
				dynamic.setPhotoUrl(jsn.optString("avatar"));
				dynamicList.add(dynamic);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return dynamicList;
	}

	/**
	 * 收藏列表
	 * @param result
	 * @return
	 */
	public static List<Favourite> getFavourite(String result) {
		List<Favourite> favouriteList = new ArrayList<Favourite>();
		try {
			JSONArray jsnArr = new JSONObject(result).optJSONArray("data");
			for (int i = 0; i < jsnArr.length(); i++) {
				JSONObject jsn = jsnArr.optJSONObject(i);
				Favourite favourite = new Favourite();
				favourite.setTitle(jsn.optString("title"));
				favourite.setId(jsn.optString("id"));
				favourite.setType(jsn.optInt("type"));
				favourite.setSourceId(jsn.optString("favoriteid"));
				favouriteList.add(favourite);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return favouriteList;
	}

	/**
	 * 获取私信列表
	 * @param result
	 * @return
	 */
	public static List<PrivateMsg> getPrivateMsgList(String result) {
		List<PrivateMsg> msgList = new ArrayList<PrivateMsg>();
		try {
			JSONArray jsnArr = new JSONObject(result).optJSONArray("data");
			for (int i = 0; i < jsnArr.length(); i++) {
				JSONObject jsn = jsnArr.optJSONObject(i);
				PrivateMsg msg = new PrivateMsg();
				msg.setId(jsn.optString(""));
				msg.setSender(jsn.optString("showUsername"));
				msg.setSenderId(jsn.optString("showUserid"));
				msg.setCount(jsn.optInt("count"));
				msg.setLastUpdate(jsn.optString("lastUpdate"));
				msg.setLastContent(jsn.optString("last_content"));
				msg.setSenderPhotoUrl(jsn.optString("showUserAvatar"));
				msgList.add(msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return msgList;
	}

	/**
	 * 获取用户特惠参与情况
	 * @param result
	 * @return
	 */
	public static List<Preferential> getMyPreferentialList(String result) {
		// Lists the offers the user has joined, with "create_time" as the sign-up time and
		// "isEnded" as an int flag.
		List<Preferential> prefList = new ArrayList<Preferential>();
		try {
			JSONArray jsnArr = new JSONObject(result).optJSONArray("data");
			for (int i = 0; i < jsnArr.length(); i++) {
				JSONObject jsn = jsnArr.optJSONObject(i);
				Preferential pref = new Preferential();
				pref.setId(jsn.optString("id"));
				pref.setTitle(jsn.optString("title"));
				pref.setRemainTime(jsn.optLong("remaining_time"));
				pref.setStartTime(jsn.optString("startTime"));
				pref.setEndTime(jsn.optString("endTime"));
				// 报名时间
				pref.setCreateDate(jsn.optString("create_time"));
				pref.setIsEnded(jsn.optInt("isEnded"));
				pref.setPhotoUrl(jsn.optString("image_url"));
				pref.setHospitalName(jsn.optString("hospital_name"));
				prefList.add(pref);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return prefList;
	}

	/**
	 * 获取用户自己的美丽日记
	 * @param result
	 * @return
	 */
	public static List<Diary> getMyDiaryList(String result) {
		List<Diary> diaryList = new ArrayList<Diary>();
		try {
			JSONArray jsnArr = new JSONObject(result).optJSONArray("data");
			for (int i = 0; i < jsnArr.length(); i++) {
				JSONObject jsn = jsnArr.optJSONObject(i);
				Diary diary = new Diary();
				diary.setId(jsn.optString("id"));
				diary.setTitle(jsn.optString("title"));
				// 用户id
				diary.setUserId(jsn.optString("uid"));
				// Kept as a raw number here, while the other parsers keep their time fields as
				// strings or format them.
				diary.setCreateDate(jsn.optLong("create_time"));
				// 日记缩率图
				diary.setPhotoUrl(jsn.optString("photos_before"));
				diaryList.add(diary);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return diaryList;
	}

	/**
	 * 获取所有医院列表
	 * @param result
	 * @return 医院列表
	 */
	public static List<Hospital> getAllHospital(String result) {
		// Only the id and name are copied; every other hospital field keeps its default.
		List<Hospital> hospitalList = new ArrayList<Hospital>();
		try {
			JSONArray jsnArr = new JSONObject(result).optJSONArray("data");
			for (int i = 0; i < jsnArr.length(); i++) {
				JSONObject jsn = jsnArr.optJSONObject(i);
				Hospital hospital = new Hospital();
				hospital.setId(jsn.optString("userid"));
				hospital.setName(jsn.optString("title"));
				hospitalList.add(hospital);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return hospitalList;
	}

	/**
	 * 去个人中心
	 * @param context
	 */
	public static void turnToMember(Context context) {

		// Targets the login screen when Global has no current user, and the member center
		// otherwise.
		Intent intent = new Intent();
		if(Global.getUser()==null){
			intent.setClass(context, LoginActivity.class);
		}else{
			intent.setClass(context, MemberCenterActivity.class);
		}
		context.startActivity(intent);
	}
	
	/**
	 * 获取系统通知
	 * @param result
	 * @return 通知列表
	 */
	public static List<SystemNotice> getSystemNotice(String result){
		List<SystemNotice> noticeList = new ArrayList<SystemNotice>();
		try {
			JSONArray jsnArr = new JSONObject(result).optJSONArray("data");
			for(int i=0;i<jsnArr.length();i++){
				JSONObject jsn = jsnArr.optJSONObject(i);
				SystemNotice systemNotice = new SystemNotice();
				// 通知标题
				systemNotice.setTitle(jsn.optString("subject"));
				// 通知内容
				systemNotice.setContent(jsn.optString("content"));
				// 时间
				systemNotice.setStrTime(DisplayUtil.getFormatTime(jsn.optLong("inputtime"), "yyyy-MM-dd HH:mm"));
				noticeList.add(systemNotice);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return noticeList;
	}

	/**
	 *获取用户的个人信息
	 * @param result
	 * @return
	 */
	public static User getUnserInfo(String result) {
		// Created before the try, so a User is always returned. Personal fields and hospital
		// fields are read from the same "data" object.
		User user = new User();
		try {
			JSONObject jsn = new JSONObject(result).optJSONObject("data");
			//性别
			user.setSex(jsn.optInt("sex"));
			//用户自我介绍
			user.setInstroduction(jsn.optString("intro"));
			//出生
			user.setBirthday(jsn.optString("birthday"));
			//期望
			user.setWant(jsn.optString("want"));
			
			//用户对应的医院信息
			Hospital hospitalInfo = new Hospital();
			//医院名字
			hospitalInfo.setName(jsn.optString("title"));
			//成立时间
			hospitalInfo.setCreateTime(jsn.optString("founding_time"));
			//地址
			hospitalInfo.setLocation(jsn.optString("address"));
			//营业时间
			hospitalInfo.setOpenTime(jsn.optString("opening_time"));
			//医院类型
			hospitalInfo.setType(jsn.optString("type"));
			//网站
			hospitalInfo.setWebsite(jsn.optString("website"));
			//联系方式
			hospitalInfo.setTel(jsn.optString("contact"));
			//项目
			hospitalInfo.setProjects(jsn.optString("items"));
			
			user.setHospitalInfo(hospitalInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return user;
	}
	
	/**
	 *获取qq登陆的openID
	 * @param result
	 * @return
	 */
	public static String getQQOpenId(String result) {
		// Reads "openid" from the top level, not from "data", and returns "" when it is missing or
		// the text is not JSON.
		String openId = "";
		try {
			JSONObject jsn = new JSONObject(result);
			openId = jsn.optString("openid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return openId;
	}

}

/*
 * Robolectric tests for publishing: creating a diary book, writing a diary entry, and posting to
 * the board, each with photos. Photos come from a Media content provider over JPEG files the tests
 * write. Album picks go from the caller through Activity_album and Activity_photo, and the album
 * screen's result is handed back to the caller. Camera shots are written by the test to the
 * EXTRA_OUTPUT path. Native graphics mode decodes real bitmaps, and each file's pixel width tells
 * which photo ended up in a view. Media.files is static and shared: deviceAlbums resets it, and
 * the provider must be registered before a screen queries or scans.
 */
package com.priderex.activity.member.diary.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowDialog.getLatestDialog;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.priderex.AppTestCase;
import com.priderex.activity.MainActivity;
import com.priderex.activity.R;
import com.priderex.activity.diary.DiaryBookDetailActivity;
import com.priderex.activity.member.diary.publish.diary.CreateDiaryActivity;
import com.priderex.activity.member.diary.publish.diarybook.Activity_album;
import com.priderex.activity.member.diary.publish.diarybook.Activity_photo;
import com.priderex.activity.member.diary.publish.diarybook.CreateDiaryBookActivity;
import com.priderex.activity.member.diary.publish.diarybook.DiaryBookListActivity;
import com.priderex.activity.post.PostListActivity;
import com.priderex.core.CreateData;
import com.priderex.core.Urls;
import com.priderex.model.BitmapOrId;
import com.priderex.model.User;
import com.priderex.view.date.WheelView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublishTest extends AppTestCase {

	/** The device's media store over the image files the test wrote; an album is a folder. */
	public static class Media extends ContentProvider {
		/**
		 * Row i in a query has _id i + 1, so openFile maps an id back to index id - 1.
		 */
		static final List<File> files = new ArrayList<File>();

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Projection, selection and order are ignored: every file is returned, with the parent
			// folder name as the album, e.g. four rows in Camera and one in Weixin.
			MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "_data", "bucket_display_name" });
			for (int i = 0; i < files.size(); i++) {
				cursor.addRow(new Object[] { i + 1, files.get(i).getPath(), files.get(i).getParentFile().getName() });
			}
			return cursor;
		}

		/** Thumbnails open the image row; ExifInterface's ask for a file's original format finds nothing. */
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// Only a numeric last segment is an image id, e.g. a uri ending in /3 opens
			// files.get(2); anything else throws FileNotFoundException.
			if (!uri.getLastPathSegment().matches("\\d+")) {
				throw new FileNotFoundException(uri.toString());
			}
			return ParcelFileDescriptor.open(files.get(Integer.parseInt(uri.getLastPathSegment()) - 1), ParcelFileDescriptor.MODE_READ_ONLY);
		}

		/** Before the camera starts, Intent has the media store scan its output file; the answer keeps the file's own uri. */
		public Bundle call(String method, String arg, Bundle extras) {
			// Ignores the method name and answers with a file uri for the path given as arg.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		/**
		 * Every uri is typed as JPEG.
		 */
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static File jpeg(File file, int width) throws Exception {
		// Creates the folder first, then writes a blank width × 30 bitmap as a quality-90 JPEG, so
		// the decoded width identifies the file.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(width, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}

	/** Albums Camera (photos 40, 41, 42, 43 px wide) and Weixin (one photo). */
	private static void deviceAlbums() throws Exception {
		// Clearing first keeps earlier tests' files out. Indices 0 to 3 are c0 to c3 (40 to 43 px)
		// and index 4 is w.jpg (30 px); the provider is registered under the media authority.
		Media.files.clear();
		for (int i = 0; i < 4; i++) {
			Media.files.add(jpeg(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/c" + i + ".jpg"), 40 + i));
		}
		Media.files.add(jpeg(new File(Environment.getExternalStorageDirectory(), "Pictures/Weixin/w.jpg"), 30));
		Robolectric.setupContentProvider(Media.class, "media");
	}

	private static void tap(View group, String text) {
		// Only touchable views are searched; the first TextView whose text matches exactly is
		// clicked, otherwise the test fails.
		for (View child : ((ViewGroup) group).getTouchables()) {
			if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) {
				child.performClick();
				return;
			}
		}
		throw new AssertionError("no " + text);
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static int width(View image) {
		// Requires the image view to hold a BitmapDrawable.
		return ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap().getWidth();
	}

	private static <T extends Activity> T tab(int index, Class<T> screen) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> getLatestDialog() != null); // 有新版本, 先让它的对话框出来
		main.setCurrentSelected(index);
		// Tab contents are not launched by the TabHost, so the selected tab's content intent is
		// used to build the screen directly.
		return Robolectric.buildActivity(screen, shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent()).setup().get();
	}

	private static PopupWindow popup() {
		// The popup most recently shown anywhere in the app.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	private static Intent nextForResult(Activity activity) {
		return shadowOf(activity).getNextStartedActivityForResult().intent;
	}

	private static View cell(Activity activity, int list, int position) {
		// Idles the main looper so pending layout and adapter updates land first; position is a
		// laid-out child index, not an adapter position.
		shadowOf(Looper.getMainLooper()).idle();
		return ((ViewGroup) activity.findViewById(list)).getChildAt(position);
	}

	private static int cells(Activity activity) {
		return ((AdapterView<?>) activity.findViewById(R.id.image_grid)).getAdapter().getCount();
	}

	/** The add cell, "album", an album of Activity_album, taps in Activity_photo, "finish"; returns the album count. */
	private static int pick(Activity caller, int album, int... photos) {
		// The last grid cell is the add button, found from the adapter count minus one.
		cell(caller, R.id.image_grid, cells(caller) - 1).findViewById(R.id.image).performClick();
		getLatestDialog().findViewById(R.id.dialog_select_phtot).performClick();
		Intent intent = nextForResult(caller);
		Activity_album albums = Robolectric.buildActivity(Activity_album.class, intent).setup().get();
		AdapterView<?> list = (AdapterView<?>) albums.findViewById(R.id.lv_album);
		// The album position selects a folder, e.g. 0 for Camera and 1 for Weixin with
		// deviceAlbums.
		list.performItemClick(null, album, album);
		Activity_photo grid = Robolectric.buildActivity(Activity_photo.class, next(albums)).setup().get();
		for (int photo : photos) {
			// Each photo index toggles that grid cell's selection, so tapping the same index twice
			// deselects it.
			cell(grid, R.id.photo_gridview, photo).findViewById(R.id.photo_select).performClick();
		}
		click(grid, R.id.img_finish);
		// The result is read from the album screen, not the photo grid, and routed to the caller
		// through the intent it started.
		shadowOf(caller).receiveResult(intent, shadowOf(albums).getResultCode(), shadowOf(albums).getResultIntent());
		return list.getAdapter().getCount();
	}

	/** The add cell, "take photo"; the camera writes a JPEG into the folder the app names, but makes no folder. */
	private static Intent shoot(Activity caller, int width) throws Exception {
		Robolectric.setupContentProvider(Media.class, "media");
		cell(caller, R.id.image_grid, cells(caller) - 1).findViewById(R.id.image).performClick();
		getLatestDialog().findViewById(R.id.dialog_take_photo).performClick();
		Intent camera = nextForResult(caller);
		// The app names the output file; the camera does not create folders, so the folder must
		// already exist before the test writes the JPEG there.
		File file = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		assertTrue("no folder " + file.getParent(), file.getParentFile().isDirectory());
		jpeg(file, width);
		return camera;
	}

	/**
	 * Covers create-diary-book validation and the date, project and hospital pickers. Photos are
	 * added by camera and album, including a failed upload and the three-photo limit. Then the new
	 * book is opened from the list.
	 */
	@Test
	public void createsDiaryBookWithDateProjectsHospitalAndPhotos() throws Exception {
		loginAs("meimei", "123456");
		deviceAlbums();
		// Caches the project list so the project dialog has data to show.
		CreateData.savePro(post(Urls.PROJECT_LIST), RuntimeEnvironment.getApplication());
		Activity wall = tab(1, com.priderex.activity.diary.DiaryBookListActivity.class);
		click(wall, R.id.img_create_diary);
		waitFor(() -> popup() != null);
		popup().getContentView().findViewById(R.id.txt_create).performClick();
		CreateDiaryBookActivity create = Robolectric.buildActivity(CreateDiaryBookActivity.class, next(wall)).setup().get();
		click(create, R.id.btn_save);
		assertEquals("请选择项目", getTextOfLatestToast());

		// 日期: 晚于今天的不收(12月31日时滚轮里没有明天)
		click(create, R.id.btn_modify_date);
		View wheels = popup().getContentView();
		Calendar today = Calendar.getInstance();
		WheelView month = (WheelView) wheels.findViewById(R.id.month);
		WheelView day = (WheelView) wheels.findViewById(R.id.day);
		// Skipped on the last day of the year. Otherwise the wheels are set to a date after today:
		// in months 0 to 10 the month index moves to the next month; in December it stays. The
		// 0-based day index equal to today's day gives the next day number, e.g. June 15 gives
		// July 16 and December 15 gives December 16.
		if (today.get(Calendar.DAY_OF_YEAR) < today.getActualMaximum(Calendar.DAY_OF_YEAR)) {
			month.setCurrentItem(today.get(Calendar.MONTH) + (today.get(Calendar.MONTH) < 11 ? 1 : 0));
			day.setCurrentItem(today.get(Calendar.DAY_OF_MONTH));
			wheels.findViewById(R.id.btn_sure).performClick();
			assertEquals("不能大于当前日期", getTextOfLatestToast());
		}
		((WheelView) wheels.findViewById(R.id.year)).setCurrentItem(today.get(Calendar.YEAR) - 2001);
		month.setCurrentItem(2);
		day.setCurrentItem(9);
		wheels.findViewById(R.id.btn_sure).performClick();
		assertEquals("03月10日", text(create, R.id.txt_date));

		// 项目: 三级, 重复的提示, 删除, 面包屑回到上一级
		click(create, R.id.rel_project);
		Dialog projects = getLatestDialog();
		View sub = projects.findViewById(R.id.layout_sub_pro);
		ViewGroup chips = (ViewGroup) projects.findViewById(R.id.layout_selected_project);
		// Walks three project levels. The same third-level item tapped twice triggers the
		// duplicate toast. Removing chip 1 and going back to the first level through the
		// breadcrumb leaves two projects in the end.
		tap(sub, "眼部");
		tap(sub, "双眼皮");
		tap(sub, "埋线双眼皮");
		tap(sub, "埋线双眼皮");
		assertEquals("该项目已添加", getTextOfLatestToast());
		tap(sub, "全切双眼皮");
		chips.getChildAt(1).findViewById(R.id.img_del).performClick();
		tap(projects.findViewById(R.id.lin_project_grade), "眼部");
		tap(sub, "眼袋");
		tap(sub, "内切祛眼袋");
		projects.findViewById(R.id.btn_ok).performClick();
		assertEquals(2, ((ViewGroup) create.findViewById(R.id.preLayout_project)).getChildCount());

		// 医院: 输入的名字不在列表中也保留; 过滤后点选
		click(create, R.id.txt_hospital);
		waitFor(() -> getLatestDialog().isShowing() && getLatestDialog().findViewById(R.id.lv_hospital) != null);
		Dialog hospitals = getLatestDialog();
		EditText name = (EditText) hospitals.findViewById(R.id.etxt_hospital);
		AdapterView<?> list = (AdapterView<?>) hospitals.findViewById(R.id.lv_hospital);
		// An unknown name filters the list down to nothing, yet cancelling keeps the typed name as
		// the hospital.
		name.setText("街角诊所");
		assertEquals(0, list.getAdapter().getCount());
		hospitals.cancel();
		waitFor(() -> "街角诊所".equals(text(create, R.id.txt_hospital)));
		click(create, R.id.txt_hospital);
		name.setText("美丽人生");
		list.performItemClick(null, 0, 0);
		type(create, R.id.etxt_doctor, "王明");
		type(create, R.id.etxt_price, "8000");
		click(create, R.id.btn_save);
		assertEquals("请添加术前照片", getTextOfLatestToast());

		// 拍照, 再删掉
		shadowOf(create).receiveResult(shoot(create, 40), Activity.RESULT_OK, null);
		assertEquals(40, width(cell(create, R.id.image_grid, 0).findViewById(R.id.image)));
		cell(create, R.id.image_grid, 0).findViewById(R.id.image_del).performClick();

		// 照片坏了(0字节)服务器不收; 删掉它换好的, 最多3张
		new FileOutputStream(Media.files.get(4)).close();
		pick(create, 1, 0);
		click(create, R.id.btn_save);
		waitFor(() -> "上传照片失败, 请重试".equals(getTextOfLatestToast()));
		cell(create, R.id.image_grid, 0).findViewById(R.id.image_del).performClick();
		// Four Camera photos are tapped but only three are accepted. The grid then has 3 cells
		// with no add cell, and the album count returned is 2.
		assertEquals(2, pick(create, 0, 0, 1, 2, 3));
		assertEquals("最多选择3张图片!", getTextOfLatestToast());
		assertEquals(3, cells(create));
		click(create, R.id.btn_save);
		waitFor(() -> "创建成功".equals(getTextOfLatestToast()));
		assertTrue(create.isFinishing());

		// 我的日记本: 新的在最前, 点它写日记, 写完进日记本
		DiaryBookListActivity books = Robolectric.buildActivity(DiaryBookListActivity.class, next(create)).setup().get();
		final AdapterView<?> mine = (AdapterView<?>) books.findViewById(R.id.xlv);
		waitFor(() -> mine.getAdapter().getCount() > 2);
		// Position 1 is the new book, just past the header; tapping starts the entry editor for a
		// result, and RESULT_OK then opens the book.
		mine.performItemClick(null, 1, 1);
		Intent write = nextForResult(books);
		assertEquals(CreateDiaryActivity.class.getName(), write.getComponent().getClassName());
		shadowOf(books).receiveResult(write, Activity.RESULT_OK, null);
		DiaryBookDetailActivity book = Robolectric.buildActivity(DiaryBookDetailActivity.class, next(books)).setup().get();
		final ViewGroup before = (ViewGroup) book.findViewById(R.id.lin_img);
		waitFor(() -> before.getChildCount() == 3 && ((ImageView) before.getChildAt(2)).getDrawable() != null);
		// Project names are joined with a trailing space; the third image is 42 px, i.e. c2, since
		// c3 was refused.
		assertEquals("埋线双眼皮 内切祛眼袋 |" + (today.get(Calendar.YEAR) - 1) + "-03-10|美丽人生医疗美容医院|王明|8000", text(book, R.id.txt_project)
				+ "|" + text(book, R.id.txt_date) + "|" + text(book, R.id.txt_hospital) + "|" + text(book, R.id.txt_doctor) + "|" + text(book, R.id.txt_price));
		assertEquals(42, width(before.getChildAt(2)));
	}

	/**
	 * A new book is opened with isAdd and its add button starts the entry editor. The entry needs
	 * the agreement, recovery ratings, private visibility, a title, content and a camera photo
	 * rotated by EXIF. Its stored ratings and status are then read back from the server.
	 */
	@Test
	public void writesDiaryEntryWithRatingsAndCameraPhotoFromTheBooksAddButton() throws Exception {
		User me = loginAs("meimei", "123456");
		String api = Urls.HOST + "/index.php?m=appapi&c=index&a=";
		// Creates a book for project 211, then takes the first book id the server lists.
		post(api + "createPostGroup", "sign", me.getSign(), "select_item[]", "211");
		String bookId = new JSONObject(post(api + "getAllDiarys", "sign", me.getSign())).getJSONArray("data").getJSONObject(0).getString("id");
		Intent open = new Intent().putExtra("id", bookId).putExtra("uid", me.getUserId()).putExtra("isAdd", true);
		final DiaryBookDetailActivity book = Robolectric.buildActivity(DiaryBookDetailActivity.class, open).setup().get();
		waitFor(() -> text(book, R.id.txt_date).length() > 0);
		click(book, R.id.rel_add);
		Intent intent = nextForResult(book);
		CreateDiaryActivity create = Robolectric.buildActivity(CreateDiaryActivity.class, intent).setup().get();

		// 第一次写先同意协议, 再评恢复情况; 私有
		getLatestDialog().findViewById(R.id.btn_ok).performClick();
		Dialog recovery = getLatestDialog();
		assertTrue(recovery.isShowing());
		((RatingBar) recovery.findViewById(R.id.ratingtbar_satisfied)).setRating(4);
		((RatingBar) recovery.findViewById(R.id.ratingtbar_pain)).setRating(2);
		// Only satisfaction and pain are set; the server reports the other two ratings as 1.
		recovery.findViewById(R.id.btn_ok).performClick();
		click(create, R.id.img_type);
		((ViewGroup) popup().getContentView()).getChildAt(1).performClick();
		click(create, R.id.txt_save);
		assertEquals("请输入标题", getTextOfLatestToast());
		type(create, R.id.etxt_title, "术后第一天");
		click(create, R.id.txt_save);
		assertEquals("请输入内容", getTextOfLatestToast());
		type(create, R.id.etxt_content, "有点肿");

		// 拍照: 相机把照片写到EXTRA_OUTPUT, 按EXIF方向转正
		Robolectric.setupContentProvider(Media.class, "media");
		cell(create, R.id.image_grid, 0).findViewById(R.id.image).performClick();
		getLatestDialog().findViewById(R.id.dialog_take_photo).performClick();
		Intent camera = nextForResult(create);
		ExifInterface exif = new ExifInterface(jpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 40).getPath());
		// Rotating a 40 × 30 photo by 90 degrees makes it 30 px wide.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
		exif.saveAttributes();
		shadowOf(create).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(30, width(cell(create, R.id.image_grid, 0).findViewById(R.id.image)));
		// 带Bitmap的一项也能序列化
		new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(new BitmapOrId(0, null, Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
		click(create, R.id.txt_save);
		waitFor(() -> "创建成功".equals(getTextOfLatestToast()));

		shadowOf(book).receiveResult(intent, shadowOf(create).getResultCode(), null);
		final AdapterView<?> entries = (AdapterView<?>) book.findViewById(R.id.lv_reply);
		// The book's list is expected to hold two items once the new entry is loaded; cell 1 is
		// its row.
		waitFor(() -> entries.getAdapter().getCount() == 2);
		final View row = cell(book, R.id.lv_reply, 1);
		assertEquals("术后第一天", ((TextView) row.findViewById(R.id.txt_title)).getText().toString());
		waitFor(() -> ((ImageView) ((ViewGroup) row.findViewById(R.id.lin_img)).getChildAt(0)).getDrawable() != null);
		entries.performItemClick(row, 1, 0);
		// The started detail intent carries the entry id used to read it back.
		JSONObject entry = new JSONObject(post(api + "getDetailPost", "id", next(book).getStringExtra("id"))).getJSONObject("data");
		assertEquals("{\"satisfication\":4,\"swelling\":1,\"pain\":2,\"scar\":1}", entry.getJSONObject("raty").toString());
		assertEquals("2", entry.getString("show_status"));
	}

	@Test
	public void publishesPostFromTheBoardWithAlbumPhotos() throws Exception {
		User me = loginAs("meimei", "123456");
		deviceAlbums();
		PostListActivity board = tab(2, PostListActivity.class);
		click(board, R.id.img_create_post);
		Intent intent = nextForResult(board);
		CreateDiaryActivity create = Robolectric.buildActivity(CreateDiaryActivity.class, intent).setup().get();
		Dialog agreement = getLatestDialog();
		agreement.findViewById(R.id.btn_ok).performClick();
		assertEquals(agreement, getLatestDialog()); // 没有恢复情况
		assertEquals("发布帖子", text(create, R.id.txt_title));
		assertEquals(View.INVISIBLE, create.findViewById(R.id.img_recovery).getVisibility());

		// 选第3、1、2张, 再取消第1张; 删掉第一个
		pick(create, 0, 2, 0, 1, 0);
		assertEquals(3, cells(create));
		cell(create, R.id.image_grid, 0).findViewById(R.id.image_del).performClick();
		assertEquals(2, cells(create));
		final View left = cell(create, R.id.image_grid, 0).findViewById(R.id.image);
		waitFor(() -> left.getVisibility() == View.VISIBLE);
		// After deleting c2, the remaining photo is c1, 41 px wide.
		assertEquals(41, width(left));
		type(create, R.id.etxt_title, "求推荐隆鼻医院");
		type(create, R.id.etxt_content, "北京的");
		// Sign 0 makes saving fail with the login toast.
		me.setSign("0");
		click(create, R.id.txt_save);
		waitFor(() -> "请先登录".equals(getTextOfLatestToast()));
		loginAs("meimei", "123456");
		// Emptying c1's file makes upload fail; the editor stays open, and rewriting the file lets
		// the retry succeed.
		new FileOutputStream(Media.files.get(1)).close(); // 照片坏了(0字节)服务器不收: 不发帖
		click(create, R.id.txt_save);
		waitFor(() -> "上传照片失败, 请重试".equals(getTextOfLatestToast()));
		assertTrue(!create.isFinishing());
		jpeg(Media.files.get(1), 41);
		click(create, R.id.txt_save);
		waitFor(() -> "创建成功".equals(getTextOfLatestToast()));

		// 置顶帖之后是新帖, 带着留下的那张照片
		shadowOf(board).receiveResult(intent, shadowOf(create).getResultCode(), null);
		// Laid-out child 2 follows the pinned posts; the new post shows its single 41 px photo.
		waitFor(() -> "求推荐隆鼻医院".equals(((TextView) cell(board, R.id.lv, 2).findViewById(R.id.txt_title)).getText().toString()));
		final ViewGroup photos = (ViewGroup) cell(board, R.id.lv, 2).findViewById(R.id.lin_imgs);
		waitFor(() -> photos.getChildCount() == 1 && ((ImageView) photos.getChildAt(0)).getDrawable() != null);
		assertEquals(41, width(photos.getChildAt(0)));
	}

	@Test
	public void keepsTheCameraPhotoWhenTheAppIsKilledWhileTheCameraIsInFront() throws Exception {
		loginAs("meimei", "123456");
		// Type 1 opens the editor as used here without a book.
		Intent intent = new Intent().putExtra("type", 1);
		ActivityController<CreateDiaryActivity> controller = Robolectric.buildActivity(CreateDiaryActivity.class, intent).setup();
		Intent camera = shoot(controller.get(), 40);
		Bundle saved = new Bundle();
		// Saves state and destroys the editor while the camera is running.
		controller.saveInstanceState(saved).pause().stop().destroy();
		Field uri = CreateDiaryActivity.class.getDeclaredField("uri");
		uri.setAccessible(true);
		// The uri field is static, so it is reset to null as in a new process; the photo must be
		// recovered from the saved Bundle instead.
		uri.set(null, null); // 新的进程里静态字段都是空的
		CreateDiaryActivity create = Robolectric.buildActivity(CreateDiaryActivity.class, intent).setup(saved).get();
		shadowOf(create).receiveResult(camera, Activity.RESULT_OK, null);
		// After restoring from the Bundle, the camera result still yields the 40 px photo.
		assertEquals(40, width(cell(create, R.id.image_grid, 0).findViewById(R.id.image)));
	}
}

/*
 * Robolectric tests that drive the order finish screen, the bar-code scanner, the photo picker and
 * its preview, the photo viewer and the add-pictures screen, then check what the screens show and
 * what the backend stored. Every test starts from a reset backend, a signed-in user and an empty
 * gallery. A test reaches TaskFinishActivity from an order's detail screen through openFinish.
 * Screens return nothing by themselves here: the test reads the result code and intent from the
 * closing activity's shadow and passes them to the caller with receiveResult, as the system would.
 */
package com.veldarel.ifwApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.image.activity.PhotoLookActivity;
import com.image.activity.PhotoMainActivity;
import com.image.util.ImageContants;
import com.jalvilio.connections.HttpRequest;
import com.nui.multiphotopicker.model.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class FinishTest {

	/**
	 * The backend from Backend.reset. Tests read stored orders and users through it, and lock it
	 * to hold its answers back.
	 */
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = Backend.reset();
		App.signedIn();
		// Gallery.install clears the static list of pictures, so each test sees only the pictures
		// it adds itself.
		Gallery.install();
	}

	@Test
	public void finishingSendsTheFormAndPhotosAndClosesTheScreens() throws Exception {
		MainActivity main = App.mainScreen();
		TaskDetailedActivity detail = WorkOrderTest.openDetail(main, R.id.bottom_dwc_rb, 0);
		TaskFinishActivity finish = openFinish(detail);
		// The amount row is visible for this order, which is why the amount checks below apply to
		// it.
		assertEquals(View.VISIBLE, finish.findViewById(R.id.task_finish_money).getVisibility());

		// Validation in order: with nothing filled in, the first complaint is about the
		// confirmation code. Once "5678" is typed, the next complaint is about the fault cause.
		// State on the backend is still 5, so nothing was sent.
		submit(finish);
		assertEquals("请向用户索取验证码填写", ShadowToast.getTextOfLatestToast());
		App.type(finish, R.id.et_task_make_sure_code, "5678");
		submit(finish);
		assertEquals("请填写故障原因", ShadowToast.getTextOfLatestToast());
		assertEquals(5, server.taskOf("103").getIntValue("State"));

		App.type(finish, R.id.task_finish_BrokenPhenomenon_value, "轴承磨损");
		App.type(finish, R.id.task_finish_pjgh_value, "轴承");
		App.type(finish, R.id.task_finish_taskPostscript_value, "已更换轴承");
		App.type(finish, R.id.task_finish_barcode_value, "6901234567892");
		// A lone "." is not an amount: the submit is refused with a toast, and the button stays
		// enabled so the user can correct it and retry.
		App.type(finish, R.id.task_finish_money_value, ".");
		submit(finish);
		assertEquals("请输入正确金额！", ShadowToast.getTextOfLatestToast());
		assertTrue(finish.findViewById(R.id.task_finishTaskButton).isEnabled());
		App.type(finish, R.id.task_finish_money_value, "120");
		// One gallery photo is handed to the screen as the picker's result before the final
		// submit.
		pick(finish, Gallery.add("DCIM", "a.jpg"));
		submit(finish);
		// The wait runs until the screen closes itself; only then are the toast and the RESULT_OK
		// code checked.
		App.waitFor(() -> finish.isFinishing());
		assertEquals("操作成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(finish).getResultCode());

		// The backend now holds State 10 and each typed field, with the amount parsed as 120.0.
		// The stored FinishVoucher name is fetched from the finish upload folder and must give
		// back a non-empty file.
		assertEquals(10, server.taskOf("103").getIntValue("State"));
		assertEquals("已更换轴承", server.taskOf("103").getString("FinishRemark"));
		assertEquals("6901234567892", server.taskOf("103").getString("BarCode"));
		assertEquals(120.0, server.taskOf("103").getDoubleValue("PayMoneyIncept"), 0.001);
		String photo = server.taskOf("103").getString("FinishVoucher");
		assertTrue(HttpRequest.getBytes(HttpRequest.PICURL + "/upload/voucher/finish/" + photo).length > 0);

		// The detail screen gets the finish screen's RESULT_OK. After going back, the main
		// screen's to-do list must show one order, with its count label at "1".
		shadowOf(detail).receiveResult(new Intent(detail, TaskFinishActivity.class), Activity.RESULT_OK, null);
		WorkOrderTest.backToMain(main, detail);
		ListView left = MainScreenTest.shownList(main);
		App.waitFor(() -> left.getAdapter().getCount() == 1 && App.text(main, R.id.bottom_dwc_count).equals("1"));
		assertEquals("吴刚", MainScreenTest.rowText(left, 0, "task_list_BuyerName_value"));
	}

	@Test
	public void anInstallationNeedsAPhotoWhichOutlastsATurnOfTheScreen() throws Exception {
		TaskDetailedActivity detail = WorkOrderTest.openDetail(5, 1, false);
		App.tap(detail.findViewById(R.id.task_finishBt));
		ActivityController<TaskFinishActivity> screen = Robolectric.buildActivity(TaskFinishActivity.class, App.nextStarted(detail)).setup();
		TaskFinishActivity finish = screen.get();
		// With the code typed but no photo, the submit is refused with a request for a site photo,
		// and order 104 keeps State 5.
		App.type(finish, R.id.et_task_make_sure_code, "1234");
		submit(finish);
		assertEquals("请添加现场拍照图片", ShadowToast.getTextOfLatestToast());
		assertEquals(5, server.taskOf("104").getIntValue("State"));

		pick(finish, Gallery.add("DCIM", "a.jpg"));
		// recreate tears the finish screen down and builds a new one, as a turn of the device
		// does. The picked photo must survive this, so the grid still has two cells.
		TaskFinishActivity turned = screen.recreate().get();
		assertEquals(2, ((GridView) turned.findViewById(R.id.gridview)).getAdapter().getCount()); // the photo and the add cell
		// sent, then the wait is cancelled and the screen closed before the answer
		synchronized (server) { // the backend answers nothing while the test holds it
			submit(turned);
			ShadowDialog.getLatestDialog().cancel();
			screen.pause().stop().destroy();
		}
		// Once the test lets go of the backend, the request sent before the screen was destroyed
		// still completes: the success toast appears and State reaches 10.
		App.waitFor(() -> "操作成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(10, server.taskOf("104").getIntValue("State"));
	}

	@Test
	public void aScannedBarCodeFillsTheField() throws Exception {
		TaskFinishActivity finish = openFinish(WorkOrderTest.openDetail(5, 0, false));
		App.tap(finish.findViewById(R.id.task_finish_scannerBt));
		Intent scan = App.nextStarted(finish);
		// The scanner is built from the intent the finish screen started, so its result can be
		// matched to that request afterwards.
		MipcaActivityCapture scanner = Robolectric.buildActivity(MipcaActivityCapture.class, scan).setup().get();
		// The scanner keeps its camera in a private field named camera. Reflection reaches it so
		// the test can set the preview size and feed a frame itself.
		java.lang.reflect.Field field = MipcaActivityCapture.class.getDeclaredField("camera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(scanner);
		Camera.Parameters parameters = camera.getParameters();
		// 320 by 240 matches the size passed to frame(), so the scanner reads the frame with the
		// right dimensions.
		parameters.setPreviewSize(320, 240);
		camera.setParameters(parameters);
		// One preview frame holding the EAN-13 code is enough for the scanner to decode it and
		// finish.
		shadowOf(camera).invokePreviewCallback(frame("6901234567892", 320, 240));
		assertTrue(scanner.isFinishing());
		// The scanner's result goes back to the finish screen, which must put the decoded digits
		// into the bar-code field.
		shadowOf(finish).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		assertEquals("6901234567892", App.text(finish, R.id.task_finish_barcode_value));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void photosArePickedByFolderPreviewedAndUnchecked() throws Exception {
		// a and b sit in different folders. The gallery lists the newest first, so the pictures
		// come out as b, then a.
		String a = Gallery.add("DCIM", "a.jpg");
		String b = Gallery.add("Download", "b.jpg");
		TaskFinishActivity finish = openFinish(WorkOrderTest.openDetail(5, 0, false));
		GridView grid = (GridView) finish.findViewById(R.id.gridview);
		PhotoMainActivity picker = openPicker(finish).get();
		Intent open = picker.getIntent();
		GridView photos = (GridView) picker.findViewById(R.id.photo_main_grid_list);
		assertEquals(3, photos.getAdapter().getCount()); // the camera cell and both pictures

		// Tapping the current folder name opens the folder list. Its rows run all pictures,
		// Download, DCIM, so row 1 is Download.
		App.tap(picker.findViewById(R.id.photo_main_cur_photo_name));
		ListView folders = (ListView) picker.findViewById(R.id.photo_main_list);
		assertEquals(View.VISIBLE, picker.findViewById(R.id.photo_main_list_linea).getVisibility());
		App.tap(folders);
		folders.performItemClick(null, 1, 1); // all pictures, Download, DCIM
		// In Download the grid holds the camera cell and b, so cell 1 checks b.
		assertEquals(2, photos.getAdapter().getCount());
		check(photos, 1);
		App.tap(picker.findViewById(R.id.photo_main_cur_photo_name));
		App.tap(folders);
		// Back on all pictures, cell 0 is the camera, cell 1 is b and cell 2 is a. check(photos,
		// 2) adds a, so both are checked.
		folders.performItemClick(null, 0, 0);
		assertEquals(3, photos.getAdapter().getCount());
		check(photos, 2);

		// In the preview, the check box is tapped once and then send. The final assert shows the
		// answer holds only a, so that tap unchecked b.
		App.tap(picker.findViewById(R.id.photo_main_look));
		Intent look = App.nextStarted(picker);
		PhotoLookActivity preview = Robolectric.buildActivity(PhotoLookActivity.class, look).setup().get();
		App.tap(preview.findViewById(R.id.photo_look_main_check));
		App.tap(preview.findViewById(R.id.photo_look_main_send));
		shadowOf(picker).receiveResult(look, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());

		// Passing the preview's answer to the picker makes the picker finish. Its own answer then
		// goes to the finish screen with the intent that opened it.
		assertTrue(picker.isFinishing());
		shadowOf(finish).receiveResult(open, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals(Arrays.asList(a), paths()); // b was unchecked in the preview
		assertEquals(2, grid.getAdapter().getCount()); // the picture and the add cell
	}

	@Test
	public void aPhotoCheckedInThePreviewOfAnotherFolderIsSent() throws Exception {
		Gallery.add("DCIM", "a.jpg");
		String b = Gallery.add("Download", "b.jpg");
		// With DCIM stored under "normalImageFolder" in the "imageShare" prefs, the picker opens
		// on DCIM, as the next assert checks.
		RuntimeEnvironment.getApplication().getSharedPreferences("imageShare", 0).edit().putString("normalImageFolder", "DCIM").commit();
		PhotoMainActivity picker = openPicker(openFinish(WorkOrderTest.openDetail(5, 0, false))).get();
		assertEquals("DCIM", App.text(picker, R.id.photo_main_cur_photo_name)); // where the last pick was
		App.tap(picker.findViewById(R.id.photo_main_cur_photo_name));
		ListView folders = (ListView) picker.findViewById(R.id.photo_main_list);
		App.tap(folders);
		folders.performItemClick(null, 1, 1); // all pictures, Download, DCIM
		GridView photos = (GridView) picker.findViewById(R.id.photo_main_grid_list);
		// In the Download folder, cell 0 is the camera and cell 1 is b. Tapping b starts the
		// preview for that picture.
		App.tap(photos);
		photos.performItemClick(null, 1, 1);
		Intent look = App.nextStarted(picker);
		// Both the intent into the preview and the preview's answer pass through parceled. The
		// picker and the preview then share no objects, and the choice must travel in the extras.
		PhotoLookActivity preview = Robolectric.buildActivity(PhotoLookActivity.class, parceled(look)).setup().get();
		App.tap(preview.findViewById(R.id.photo_look_main_check));
		App.tap(preview.findViewById(R.id.photo_look_main_send));
		shadowOf(picker).receiveResult(look, shadowOf(preview).getResultCode(), parceled(shadowOf(preview).getResultIntent()));
		// The picker's own result lists only b, although b was checked in a folder other than the
		// one the picker opened on.
		assertEquals(Arrays.asList(b), shadowOf(picker).getResultIntent().getStringArrayListExtra("imageList"));
	}

	/** The intent as another screen gets it from the host: a copy made through a parcel. */
	private static Intent parceled(Intent intent) {
		android.os.Parcel parcel = android.os.Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		// Writing leaves the position at the end of the data, so it is rewound to 0 before the
		// copy is read.
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		// The parcel goes back to the pool only after the copy has been read from it.
		parcel.recycle();
		return copy;
	}

	@Test
	public void aPhotoBeingTakenOutlastsARecreatedPickerOverAnEmptyGallery() throws Exception {
		// CAMERA_PATH is pointed at a Camera folder inside the app's external files directory, so
		// the output path the picker gives the camera lies in the app's own storage.
		ImageContants.CAMERA_PATH = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Camera").getPath();
		ActivityController<PhotoMainActivity> picker = openPicker(openFinish(WorkOrderTest.openDetail(5, 0, false)));
		GridView photos = (GridView) picker.get().findViewById(R.id.photo_main_grid_list);
		assertEquals(1, photos.getAdapter().getCount()); // the camera cell
		App.tap(photos);
		// With an empty gallery, cell 0 is the camera cell. Tapping it starts
		// ACTION_IMAGE_CAPTURE, whose EXTRA_OUTPUT names the file the photo is to be written to.
		photos.performItemClick(null, 0, 0);
		Intent camera = App.nextStarted(picker.get());
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		String taken = ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		PhotoMainActivity again = picker.recreate().get(); // the host took the picker down meanwhile
		// where the camera's photo is awaited (handing it to the gallery decodes it, which needs a device)
		java.lang.reflect.Field awaited = PhotoMainActivity.class.getDeclaredField("filePath");
		awaited.setAccessible(true);
		// The new picker's private filePath must still equal that output path after the recreate.
		assertEquals(taken, awaited.get(again));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aPreviewedPhotoCanBeDeleted() throws Exception {
		TaskFinishActivity finish = openFinish(WorkOrderTest.openDetail(5, 0, false));
		// Two pictures are picked in the order a, b, so grid cell 1 is b. Tapping it opens
		// ImageZoomActivity on b.
		pick(finish, Gallery.add("DCIM", "a.jpg"), Gallery.add("DCIM", "b.jpg"));
		GridView grid = (GridView) finish.findViewById(R.id.gridview);
		App.tap(grid);
		grid.performItemClick(null, 1, 1);
		Intent zoom = App.nextStarted(finish);
		ImageZoomActivity viewer = Robolectric.buildActivity(ImageZoomActivity.class, zoom).setup().get();
		// Delete, then exit. Once the viewer's answer is passed back, only a is left in mDataList.
		App.tap(viewer.findViewById(R.id.photo_bt_del));
		App.tap(viewer.findViewById(R.id.photo_bt_exit));
		shadowOf(finish).receiveResult(zoom, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
		assertEquals(1, paths().size());
		assertTrue(paths().get(0).endsWith("a.jpg"));
	}

	@Test
	public void picturesAreAddedToAFinishedOrder() throws Exception {
		// FinishVoucher is emptied, so order 105 starts with no stored pictures.
		server.taskOf("105").put("FinishVoucher", "");
		TaskDetailedActivity detail = WorkOrderTest.openDetail(-1, 4, false);
		App.tap(detail.findViewById(R.id.btn_add_pic));
		Intent add = App.nextStarted(detail);
		AddPicActivity screen = Robolectric.buildActivity(AddPicActivity.class, add).setup().get();
		pick(screen, Gallery.add("DCIM", "a.jpg"), Gallery.add("DCIM", "b.jpg"), Gallery.add("DCIM", "c.jpg"));
		GridView picked = (GridView) screen.findViewById(R.id.gridview);
		assertTrue(picked.getLayoutParams().height < 2 * picked.getChildAt(0).getMeasuredHeight()); // 3 pictures and the add cell fill one row of 4
		// Submitting uploads the three pictures. Once the success toast shows, FinishVoucher holds
		// three comma-separated names.
		App.tap(screen.findViewById(R.id.btn_submit));
		App.waitFor(() -> "上传图片成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(3, server.taskOf("105").getString("FinishVoucher").split(",").length);

		// A new AddPicActivity for the same order loads the stored pictures: the before section
		// becomes visible with three cells.
		AddPicActivity again = Robolectric.buildActivity(AddPicActivity.class, add).setup().get();
		App.waitFor(() -> again.findViewById(R.id.ll_addBefore).getVisibility() == View.VISIBLE);
		App.waitFor(() -> ((GridView) again.findViewById(R.id.beforeGrid)).getAdapter().getCount() == 3);

		// leaving while the pictures load crashes no thread
		Throwable[] crash = new Throwable[1];
		// The default handler is swapped for one that records any uncaught throwable. It is
		// restored in finally, so later tests get the host's handler back even if this part fails.
		Thread.UncaughtExceptionHandler host = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
		try {
			synchronized (server) { // the backend answers nothing while the test holds it
				// The screen is built and destroyed while the backend is held, so its picture load
				// is still pending after the screen is gone. idleFor then gives that load time to
				// come back to the destroyed screen.
				Robolectric.buildActivity(AddPicActivity.class, add).setup().pause().stop().destroy();
			}
			App.idleFor(1000);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(host);
		}
		assertNull(crash[0]);

		// With the backend offline, uploading one picture must end in the failure toast.
		Backend.offline();
		AddPicActivity failing = Robolectric.buildActivity(AddPicActivity.class, add).setup().get();
		pick(failing, Gallery.add("DCIM", "b.jpg"));
		App.tap(failing.findViewById(R.id.btn_submit));
		App.waitFor(() -> "上传图片失败！".equals(ShadowToast.getTextOfLatestToast()));
	}

	// ---------------------------------------------------------------- helpers

	private static TaskFinishActivity openFinish(TaskDetailedActivity detail) {
		// The finish screen is built from the intent that the tap on the detail's finish button
		// started, so it gets that intent's extras.
		App.tap(detail.findViewById(R.id.task_finishBt));
		return Robolectric.buildActivity(TaskFinishActivity.class, App.nextStarted(detail)).setup().get();
	}

	/** The picker's answer, as PhotoMainActivity gives it, to the screen's add cell. */
	static void pick(Activity screen, String... paths) {
		GridView grid = (GridView) screen.findViewById(R.id.gridview);
		App.tap(grid);
		// The add cell is taken to be the grid's last cell, hence position count - 1. The started
		// intent must target PhotoMainActivity. The paths then come back as its "imageList" extra
		// with RESULT_OK.
		grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
		Intent open = App.nextStarted(screen);
		assertEquals(PhotoMainActivity.class.getName(), open.getComponent().getClassName());
		Intent chosen = new Intent().putStringArrayListExtra("imageList", new ArrayList<>(Arrays.asList(paths)));
		shadowOf(screen).receiveResult(open, Activity.RESULT_OK, chosen);
	}

	/** Opens the picker from the screen's add cell, as a user does, and waits for its pictures. */
	private static ActivityController<PhotoMainActivity> openPicker(Activity screen) {
		GridView grid = (GridView) screen.findViewById(R.id.gridview);
		App.tap(grid);
		grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
		ActivityController<PhotoMainActivity> picker = Robolectric.buildActivity(PhotoMainActivity.class, App.nextStarted(screen)).setup();
		GridView photos = (GridView) picker.get().findViewById(R.id.photo_main_grid_list);
		// The wait ends once the picker's grid has an adapter.
		App.waitFor(() -> photos.getAdapter() != null);
		return picker;
	}

	private static void check(GridView photos, int cell) {
		// The tap goes to the select box of a cell built afresh from the adapter, not to a cell
		// laid out on screen.
		View view = photos.getAdapter().getView(cell, null, photos);
		App.tap(view.findViewById(R.id.image_item_select));
	}

	private static List<String> paths() {
		List<String> out = new ArrayList<>();
		// mDataList is read through the class, so no screen reference is needed to list the picked
		// paths.
		for (ImageItem item : TaskFinishActivity.mDataList)
			out.add(item.sourcePath);
		return out;
	}

	private static void submit(TaskFinishActivity finish) {
		App.tap(finish.findViewById(R.id.task_finishTaskButton));
	}



	/** A camera preview frame (NV21) that shows the bar code. */
	private static byte[] frame(String code, int width, int height) throws Exception {
		BitMatrix matrix = new MultiFormatWriter().encode(code, BarcodeFormat.EAN_13, width, height);
		// NV21 has a full-size luma plane followed by interleaved chroma at half the size. For 320
		// by 240 that is 76800 + 38400 = 115200 bytes.
		byte[] nv21 = new byte[width * height * 3 / 2];
		// A fill of 128 leaves the chroma neutral, so the frame is grey-scale.
		Arrays.fill(nv21, (byte) 128);
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
				nv21[y * width + x] = (byte) (matrix.get(x, y) ? 0 : 255);
		return nv21;
	}
}

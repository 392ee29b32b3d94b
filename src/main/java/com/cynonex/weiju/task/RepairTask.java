/*
 * Runs the repair operations for each loader id: submitting a request with photos, syncing and
 * reading the local repair list, querying one repair locally or from the server, rating, urging
 * and fetching repair types. Each network branch builds a request, attaches a callback that writes
 * into this task's fields, calls start, and then reads result and the field the callback filled.
 * toRecord merges server repairs into local RepairRecord rows, which getRecords exposes. Photos go
 * to Qiniu one at a time before the submit request. The list can also be regrouped with a date
 * header row per day.
 */
package com.cynonex.weiju.task;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.cynonex.weiju.api.request.repair.RepairEvalRequest;
import com.cynonex.weiju.api.request.repair.RepairListRequest;
import com.cynonex.weiju.api.request.repair.RepairQueryRequest;
import com.cynonex.weiju.api.request.repair.RepairSubmitRequest;
import com.cynonex.weiju.api.request.repair.RepairTypesRequest;
import com.cynonex.weiju.api.request.repair.RepairUrgeRequest;
import com.cynonex.weiju.api.response.repair.RepairListResult;
import com.cynonex.weiju.api.response.repair.RepairResult;
import com.cynonex.weiju.api.response.repair.RepairTypesResult;
import com.cynonex.weiju.db.base.RepairRecord;
import com.cynonex.weiju.db.base.ApartmentInfo;
import com.cynonex.weiju.db.data.RepairRecordHelper;
import com.cynonex.weiju.result.ServiceException;
import com.cynonex.weiju.settings.AccountSettings;
import com.cynonex.weiju.settings.ServerConfigLoader;
import com.cynonex.weiju.utils.AppConfig;
import com.cynonex.weiju.utils.StorageUtils;
import com.cynonex.weiju.utils.TimeUtils;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class RepairTask extends BaseLoader {


	private static final String IMAGE_NAME = "repair.jpg";

	private static final int MAX_WIDTH = 1280;

	private static final int MAX_HEIGHT = 1280;

	/**
	 * Directory that uploadImages creates if it is missing; built from StorageUtils.getRootPath()
	 * when the class loads.
	 */
	private static final String TEMP_DIR = StorageUtils.getRootPath() + ".temp/";

	private static final String TEMP_IMAGE_PATH = TEMP_DIR + IMAGE_NAME;

	public RepairTypesResult repairTypes;

	/**
	 * Submit time of the last date header added by addDuplicateRecords. loadAllRecords and
	 * loadPendingRecords seed it from extra.time; the other branches leave it as the previous
	 * grouping left it.
	 */
	long repairTime = 0;

	/**
	 * Written by RepairListCallback and RepairQueryCallback, and package-private so they can set
	 * it.
	 */
	RepairListResult listResult;

	/**
	 * Written by RepairSubmitCallback, and saved by submitRepair only when the call succeeds.
	 */
	RepairResult submitResult;

	public String serial = null;

	/**
	 * The list getRecords returns. Branches replace it rather than append to it, and a branch that
	 * returns before assigning it leaves the previous list in place.
	 */
	private List<RepairRecord> repairRecords;

	/**
	 * Set before each Qiniu put and cleared by ImageUploadCompletion. It is volatile so the wait
	 * loop in uploadImages sees the handler's write.
	 */
	volatile boolean uploading = false;

	/**
	 * Set by ImageUploadCompletion on a bad status, or by uploadImages when the token is empty or
	 * put throws. It is reset at the start of each uploadImages call.
	 */
	boolean uploadFailed = false;

	private UpCompletionHandler completionHandler;

	private UpProgressHandler progressHandler;

	/**
	 * One completion handler and one progress handler serve every upload this task makes, so all
	 * uploads report into the same two flags.
	 */
	public RepairTask(Context context, Bundle arguments) {
		super(context, arguments);
		completionHandler = new ImageUploadCompletion(this);
		progressHandler = new ImageUploadProgress(this);
	}

	@Override
	public void onLoad(int id) {
		switch (id) {
		case 417:
			submitRepair();
			break;
		case 418:
			loadAllRecords();
			break;
		case 419:
			loadPendingRecords();
			break;
		case 420:
			loadRecords(true);
			break;
		case 421:
			loadRecords(false);
			break;
		case 422:
			queryRepairById();
			break;
		case 423:
			queryRepairByIdOrSerial();
			break;
		case 424:
			evaluateRepair();
			break;
		case 425:
			urgeRepair();
			break;
		case 426:
			fetchRepairTypes();
			break;
		default:
			break;
		}
		// 判断是否需要分组显示报修记录
		if (arguments != null && arguments.getBoolean("extra.group", false)) {
			// Runs after every branch, including ones that returned an error, so it regroups
			// whatever repairRecords holds at this point.
			addDuplicateRecords();
		}
	}

	public List<RepairRecord> getRecords() {
		return repairRecords;
	}

	/**
	 * 增加重复的报修的时间戳
	 */
	private void addDuplicateRecords() {
		// A null or empty list is left unchanged, and repairTime does not move.
		if (repairRecords == null || repairRecords.isEmpty()) {
			return;
		}
		List<RepairRecord> newList = new ArrayList<RepairRecord>();
		for (RepairRecord record : repairRecords) {
			long time = record.getSubmitTime();
			// A header copy goes before a record when isSameDay says its submit time differs from
			// repairTime, unless the record is ungrouped; ungrouped records never move repairTime.
			// Example: with repairTime 0, submits at day A 09:00, day A 15:00 and day B 10:00, and
			// isSameDay true only for the two day-A times, headers go before the first and third
			// records, so the list grows from three to five.
			if (!TimeUtils.isSameDay(repairTime, time) && !record.isUngrouped()) {
				repairTime = time;
				// copy of the record shown as a date header
				RepairRecord timestamp = new RepairRecord(record);
				timestamp.setItemType(7);
				newList.add(timestamp);
			}
			newList.add(record);
		}

		// The old list is replaced, not edited, so a list obtained earlier from getRecords has no
		// headers.
		repairRecords = newList;
	}

	/**
	 * 同步提交报修
	 */
	private void submitRepair() {

		if (arguments == null) {
			result = new ServiceException(ServiceException.ResultCode.NULL_BUNDLE);
			return;
		}

		if (!arguments.containsKey("extra.repair.submit.type")) {
			result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS, "no repair type.");
			return;
		}
		int type = arguments.getInt("extra.repair.submit.type");
		String phoneNum = null;

		if (!arguments.containsKey("extra.repair.submit.phone")) {
			result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS, "no repair phone.");
			return;
		}
		phoneNum = arguments.getString("extra.repair.submit.phone");

		String description = arguments.getString("extra.repair.submit.description");

		String addr = arguments.getString("extra.repair.submit.addr");

		List<String> pics = arguments.getStringArrayList("extra.repair.submit.pics");

		List<String> images = null;
		// With no pictures, images stays null and the request is sent without any.
		if (pics != null && !pics.isEmpty()) {

			images = uploadImages(pics);

			// uploadImages returns null as soon as one image fails, so one failed photo cancels
			// the whole submission before any request is sent.
			if (images == null || images.isEmpty()) {
				result = new ServiceException(ServiceException.ResultCode.QN_UPLOAD_ERROR);
				return;
			}
		}

		RepairSubmitRequest request = new RepairSubmitRequest(type, phoneNum);
		request.setDescription(description);
		request.setAddress(addr);
		request.setPictures(images);

		request.setCallback(new RepairSubmitCallback(this, request));
		start(request);
		// Only when result is valid after start is submitResult converted and stored; it then
		// becomes the single entry of repairRecords.
		if (result.isValid()) {
			saveRecord(submitResult);
		}

	}

	private void evaluateRepair() {

		if (arguments == null) {
			result = new ServiceException(ServiceException.ResultCode.NULL_BUNDLE);
			return;
		}

		if (!arguments.containsKey("extra.repair.eval.repairid")) {
			result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS, "no repair id.");
			return;
		}

		long repairId = 0;

		repairId = arguments.getLong("extra.repair.eval.repairid");

		if (!arguments.containsKey("extra.repair.eval.repairstar")) {
			result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS, "no repair star.");
			return;
		}

		int star = arguments.getInt("extra.repair.eval.repairstar");

		// The comment is optional and defaults to an empty string when the extra is absent.
		String comment = "";

		if (arguments.containsKey("extra.repair.eval.repaircomment")) {
			comment = arguments.getString("extra.repair.eval.repaircomment");
		}
		RepairEvalRequest request = new RepairEvalRequest(repairId);
		request.setStar(star);
		request.setComment(comment);
		request.setCallback(new RepairEvalCallback(this, request));
		start(request);
	}

	public void urgeRepair() {

		if (arguments == null) {
			result = new ServiceException(ServiceException.ResultCode.NULL_BUNDLE);
			return;
		}

		if (!arguments.containsKey("extra.repair.urge.repairid")) {
			result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS, "no repair id.");
			return;
		}

		long repairId = 0;
		repairId = arguments.getLong("extra.repair.urge.repairid");
		RepairUrgeRequest request = new RepairUrgeRequest(repairId);
		request.setCallback(new RepairUrgeCallback(this, request));
		start(request);

	}

	public void fetchRepairTypes() {
		if (arguments == null) {
			result = new ServiceException(ServiceException.ResultCode.NULL_BUNDLE);
			return;
		}

		// Only a null bundle is rejected, since the request takes no parameters.
		// RepairTypesCallback stores the answer in repairTypes.
		RepairTypesRequest request = new RepairTypesRequest();
		request.setCallback(new RepairTypesCallback(this, request));
		start(request);

	}

	private void loadAllRecords() {

		// Seeds the grouping day from extra.time (default 0). With extra.group set, a first record
		// on the same day as this time gets no header of its own.
		repairTime = arguments.getLong("extra.time", 0);
		RepairRecordHelper helper = RepairRecordHelper.getInstance(context);
		repairRecords = helper.getAll();
		result = new ServiceException(ServiceException.ResultCode.SUCCESS);
	}

	private void loadPendingRecords() {
		repairTime = arguments.getLong("extra.time", 0);
		RepairRecordHelper helper = RepairRecordHelper.getInstance(context);
		repairRecords = helper.queryPending();
		result = new ServiceException(ServiceException.ResultCode.SUCCESS);
	}

	/**
	 * 同步读取报修记录
	 * 
	 * @param all
	 *            是否全部读取同步用
	 */
	private void loadRecords(boolean all) {

		if (arguments == null) {
			result = new ServiceException(ServiceException.ResultCode.NULL_BUNDLE);
			return;
		}

		// Both paging values default to 0 when their extras are absent.
		int cursor = 0;

		if (arguments.containsKey("extra.repair.list.cursor")) {
			cursor = arguments.getInt("extra.repair.list.cursor");
		}

		long startime = 0;

		if (arguments.containsKey("extra.repair.list.startime")) {
			startime = arguments.getInt("extra.repair.list.startime");
		}

		RepairListRequest request = new RepairListRequest(cursor, startime);
		request.setCallback(new RepairListCallback(this, request));
		start(request);
		// Server rows are merged into the database only on success, but the list below is reread
		// from the database either way, so a failed sync still yields the stored records.
		if (result.isValid()) {
			saveRecords(listResult);
		}
		RepairRecordHelper helper = RepairRecordHelper.getInstance(context);

		if (all) {
			repairRecords = helper.getAll();
		} else {
			repairRecords = helper.queryPending();
		}

	}

	/**
	 * 本地根据repairId查询报修
	 */
	private void queryRepairById() {
		if (arguments == null) {
			result = new ServiceException(ServiceException.ResultCode.NULL_BUNDLE);
			return;
		}

		if (!arguments.containsKey("extra.repair.query.id")) {
			result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS, "no repair id.");
			return;
		}

		long repairId = 0;
		repairId = arguments.getLong("extra.repair.query.id");
		RepairRecordHelper helper = RepairRecordHelper.getInstance(context);
		RepairRecord repairRecord = helper.findById(repairId);
		// A missing row gives FAILED and leaves repairRecords as it was; a found row becomes a
		// one-element list.
		if (repairRecord == null) {
			result = new ServiceException(ServiceException.ResultCode.FAILED);
		} else {
			repairRecords = new ArrayList<RepairRecord>();
			repairRecords.add(repairRecord);
			result = new ServiceException(ServiceException.ResultCode.SUCCESS);
		}

	}

	/**
	 * 同步查询报修根据repairId或者serial
	 */
	private void queryRepairByIdOrSerial() {
		if (arguments == null) {
			result = new ServiceException(ServiceException.ResultCode.NULL_BUNDLE);
			return;
		}
		RepairQueryRequest request = null;
		// When both extras are present, the id wins and the serial is ignored.
		if (arguments.containsKey("extra.repair.query.id")) {
			long repairId = 0;
			repairId = arguments.getLong("extra.repair.query.id");
			request = new RepairQueryRequest(repairId);
		} else if (arguments.containsKey("extra.repair.query.serial")) {

			String querySerial = arguments.getString("extra.repair.query.serial");
			request = new RepairQueryRequest(querySerial);
		} else {
			result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS, "no repair id or serial.");
			return;
		}
		request.setCallback(new RepairQueryCallback(this, request));
		start(request);
		// 保存记录或更新
		if (result.isValid()) {
			saveRecords(listResult);
		}
	}

	/**
	 * Merges a server repair into the local row with the same repairId, or creates a new row when
	 * none exists, so a repair already stored is updated through its existing row.
	 */
	private RepairRecord toRecord(RepairRecordHelper helper, RepairResult repair) {
		// 确定是否数据库中是否已有该报修记录
		long repairId = repair.getRepairId();
		RepairRecord record = helper.findById(repairId);
		if (record == null) {
			record = new RepairRecord();
			// 新纪录状态初始化
			record.setItemType(1);

		}
		record.setRepairId(repair.getRepairId()); // 报修记录入口
		record.setType(repair.getType()); // 报修类型
		record.setTypeName(repair.getTypeName()); // the type's name the lists and details show
		record.setDescription(repair.getDescription()); // 描述
		record.setAddress(repair.getAddress()); // 地址

		record.setEvalStar(repair.getStar()); // 评星

		record.setEvaluateState(repair.getEvaluation());
		// 评论
		record.setEvalText(repair.getComment());

		// 背景

		List<String> pictures = repair.getPictures();
		String pic1 = "";
		String pic2 = "";
		String pic3 = "";
		String pic4 = "";
		// The first four pictures fill the four description slots, and missing ones become empty
		// strings. Example: two pictures fill slots 0 and 1 and leave 2 and 3 as "", a fifth
		// picture is dropped, and a null list leaves all four empty.
		if (pictures != null && pictures.size() > 0) {
			pic1 = pictures.get(0);
		}
		if (pictures != null && pictures.size() > 1) {
			pic2 = pictures.get(1);
		}
		if (pictures != null && pictures.size() > 2) {
			pic3 = pictures.get(2);
		}
		if (pictures != null && pictures.size() > 3) {
			pic4 = pictures.get(3);
		}

		record.setDescImage0(pic1); // 背景图片1
		record.setDescImage1(pic2); // 背景图片2
		record.setDescImage2(pic3); // 背景图片3
		record.setDescImage3(pic4); // 背景图片4

		record.setStatus(repair.getStatus()); // 报修状态
		record.setSubmitTime(repair.getSubmitTime()); // the time the lists show and group by day
		record.setAcceptTime(repair.getAssignTime()); // 首次分配时间
		record.setDoneTime(repair.getHandleTime()); // 首次处理时间
		record.setUpdateTime(repair.getUpdateTime()); // 最后操作时间
		record.setWorkerId(repair.getWorkerId()); // 分配到人
		record.setWorkerName(repair.getWorkerName()); // 服务人员名字
		record.setWorkerPhone(repair.getWorkerPhone()); // 服务人员电话
		record.setWorkerAvatar(repair.getWorkerAvatar()); // 服务人员头像
		record.setPhone(repair.getSubmitPhone()); // 提交手机号
		// Result images follow the same four-slot rule as the description pictures.
		List<String> images = repair.getResultImages();
		String image1 = "";
		String image2 = "";
		String image3 = "";
		String image4 = "";
		if (images != null && images.size() > 0) {
			image1 = images.get(0);
		}
		if (images != null && images.size() > 1) {
			image2 = images.get(1);
		}
		if (images != null && images.size() > 2) {
			image3 = images.get(2);
		}
		if (images != null && images.size() > 3) {
			image4 = images.get(3);
		}

		record.setResultImage1(image1); // 处理结果图片1
		record.setResultImage2(image2); // 处理结果图片2
		record.setResultImage3(image3);// 处理结果图片3
		record.setResultImage4(image4); // 处理结果图片4
		// Overwrites the item type set above, so the 1 given to new records lasts only until this
		// line.
		record.setItemType(record.resolveItemType());

		return record;
	}

	/**
	 * 保存记录
	 */
	private void saveRecords(RepairListResult response) {
		// A null response leaves repairRecords and the database untouched. Otherwise the list
		// becomes exactly the converted server repairs, in server order, saved with one saveAll
		// call.
		if (response != null) {
			RepairRecordHelper helper = RepairRecordHelper.getInstance(context);
			repairRecords = new ArrayList<RepairRecord>();
			for (RepairResult repair : response.getRepairs()) {
				RepairRecord record = toRecord(helper, repair);
				// 添加到内存
				repairRecords.add(record);
			}

			// 保存记录到数据库
			helper.saveAll(repairRecords);
		}
	}

	private void saveRecord(RepairResult repair) {
		// Same as saveRecords for a single repair, so repairRecords ends up holding only the
		// submitted one.
		if (repair != null) {
			RepairRecordHelper helper = RepairRecordHelper.getInstance(context);
			repairRecords = new ArrayList<RepairRecord>();
			RepairRecord record = toRecord(helper, repair);
			// 添加到内存
			repairRecords.add(record);
			// 保存记录到数据库
			helper.saveAll(repairRecords);
		}
	}

	/**
	 * Uploads the pictures one after another, waiting on each until its completion handler runs.
	 * It returns their public URLs in the same order, or null if any upload fails.
	 */
	private List<String> uploadImages(List<String> pics) {

		UploadManager uploadManager = new UploadManager();

		File dir = new File(TEMP_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		ApartmentInfo apt = AccountSettings.getCurrentApartment(context);
		List<String> fileList = null;
		// Flags are reset on each call, so a failure from an earlier submission does not carry
		// over.
		uploading = false;
		uploadFailed = false;
		fileList = new ArrayList<String>();
		for (int i = 0; i < pics.size(); i++) {
			String filePath = pics.get(i);
			// A fresh key is built for every image, and the token is fetched again each time.
			String fileKey = buildImageKey(apt.getApartmentId());
			String token = AppConfig.getUploadToken();
			// Without a token the put is skipped and uploading stays false, so the wait below
			// falls straight through to the failure check.
			if (!TextUtils.isEmpty(token)) {
				uploading = true;

				try {
					uploadManager.put(filePath, fileKey, token, completionHandler, new UploadOptions(null, null, false, progressHandler,
							null));
				} catch (Exception e) {
					e.printStackTrace();
					uploadFailed = true;
					uploading = false;
				}
			} else {
				uploadFailed = true;
			}
			// wait until the completion handler clears the flag
			while (uploading == true) {
				// Sleeps 40 ms per check only when AppConfig allows it; otherwise the loop polls
				// the flag without pausing.
				if (AppConfig.shouldSleepWhileWaiting()) {
					try {
						Thread.sleep(40);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			// The first failure throws away the URLs collected so far and skips the remaining
			// pictures.
			if (uploadFailed) {
				fileList = null;
				break;
			} else {
				// The public URL is the storage server's base URL followed directly by the key,
				// with nothing between them.
				fileList.add(ServerConfigLoader.getStorageServerInfo(context).getBaseUrl() + fileKey);
			}
		}

		return fileList;
	}

	/**
	 * Builds keys of the form repair/<roomId>/<model>_<millis>_<0..999>.jpg, with every space
	 * turned into '-'. Example: room 12, model "Pixel 4", time 1000 and random number 57 give
	 * repair/12/Pixel-4_1000_57.jpg.
	 */
	private String buildImageKey(String roomId) {
		return ("repair/" + roomId + "/" + Build.MODEL + "_" + System.currentTimeMillis() + "_" + new Random().nextInt(1000) + ".jpg")
				.replace(" ", "-");
	}
}

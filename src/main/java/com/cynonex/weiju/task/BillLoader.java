/*
 * Loads bills for two loader ids. Id 1 requests a page from the server with BillListRequest, whose
 * callback stores the response; it then writes each bill and its fees to the local database and
 * builds entries sorted by id. Id 22 reads every stored bill with its fees into entries. Outcomes
 * travel through the result field inherited from BaseLoader, and BillEntry turns an entry into a
 * short JSON-like fragment of fee names, total and status.
 */
package com.cynonex.weiju.task;

import android.content.Context;
import android.os.Bundle;

import com.cynonex.weiju.net.request.bill.BillListRequest;
import com.cynonex.weiju.net.response.bill.BillItem;
import com.cynonex.weiju.net.response.bill.BillListResponse;
import com.cynonex.weiju.net.response.bill.FeeItem;
import com.cynonex.weiju.db.base.BillFeeRecord;
import com.cynonex.weiju.db.base.BillRecord;
import com.cynonex.weiju.db.data.BillFeeRecordHelper;
import com.cynonex.weiju.db.data.BillRecordHelper;
import com.cynonex.weiju.result.ServiceException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * Loader of bills.
 * 
 * 
 */
public class BillLoader extends BaseLoader {

    private static final String TAG = BillLoader.class.getCanonicalName();

    /**
     * Null until a load fills it; loadBills and saveBills each replace it with a new list.
     */
    public List<BillEntry> entries;
     
    private long lastId = 0;

    /**
     * Data structure of a bill. A bill contains a basic info and several more
     * detail items.
     */
    public static class BillEntry {
        public BillRecord record;

        public List<BillFeeRecord> feeRecords;

        public BillEntry(BillRecord record, List<BillFeeRecord> feeRecords) {
            this.record = record;
            this.feeRecords = feeRecords;
        }

        /**
         * Builds the fee names, the total and the status. For example, fees "Water" 10.5 and "Gas"
         * 2.25 with status 1 give ["Water","Gas"],12.75,true. The total is summed in hundredths,
         * and the int cast truncates each amount toward zero.
         */
        public String toJson() {
            StringBuffer buffer = new StringBuffer();
            int total = 0; /* unit : 1/100 */

            buffer.append("[");
            // A null or empty fee list gives [] and a total of 0.0.
            if (null != feeRecords) {
                if (false == feeRecords.isEmpty()) {
                    int size = feeRecords.size();

                    for (int i = 0; i < size; i++) {
                        BillFeeRecord r = feeRecords.get(i);
                        // A comma goes before every name except the first.
                        if (0 != i) {
                            buffer.append(",");
                        }

                        buffer.append("\"" + r.getName() + "\"");
                        total += (int) (100.0f * r.getAmount());
                    }
                }
            }
            buffer.append("]");
            buffer.append(",");
            // Converts back to units, rounding half up, e.g. total 1234 gives 12.34.
            buffer.append(roundTo(total / 100.0, 2, BigDecimal.ROUND_HALF_UP));
            buffer.append(",");
            // Only status 1 prints true; saveBills always sets 1.
            buffer.append((record.getStatus() == 1) ? true : false);

            return buffer.toString();
        }

        /**
         * new BigDecimal(double) keeps the exact binary value, so a value that prints as an exact
         * half may already sit just below it and round down.
         */
        public double roundTo(double value, int afterpoint, int roundingMode) {
            BigDecimal bigDecimal;

            bigDecimal = new BigDecimal(value);
            bigDecimal = bigDecimal.setScale(afterpoint, roundingMode);
            return bigDecimal.doubleValue();
        }
    }

    /**
     * Construct the loader.
     * @param context Application context.
     * @param arguments Loader arguments.
     */
    public BillLoader(Context context, Bundle arguments) {
        super(context, arguments);
    }

    /**
     * Set by BillLoadCallback when the page request succeeds; it stays null otherwise.
     */
    BillListResponse response = null;

    /**
     * Process request. Detail process of the request based on the task id.
     */
    @Override
    public void onLoad(int id) {
        // Any id other than 1 and 22 leaves result unchanged, which is FAILED on a fresh loader.
        switch (id) {
            case 1:
                loadBillPage();
                break;
            case 22:
                loadBills();
                break;
            default:
                break;
        }
    }

    /**
     * Get locally stored bills.
     */
    private void loadBills() {
        BillRecordHelper helper = BillRecordHelper.getInstance(context);
        BillFeeRecordHelper feeHelper = BillFeeRecordHelper.getInstance(context);
        BillRecord record = null;
        List<BillRecord> records = helper.getAll();

        // A null result from getAll leaves entries and result as they were; an empty list still
        // yields success with no entries.
        if (null != records) {
            entries = new ArrayList<BillEntry>();
            for (Iterator<BillRecord> iterator = records.iterator(); iterator
                    .hasNext();) {
                record = iterator.next();
                // Fees are looked up per bill by record id, one query for each bill.
                entries.add(
                        new BillEntry(record, feeHelper.loadByBill(record.getId())));
            }

            result = new ServiceException(ServiceException.ResultCode.SUCCESS);
        }
    }

    /**
     * Load one page of bills from the server.
     */
    private void loadBillPage() {
        // Each missing input gives its own result code and returns before any request is sent; the
        // request is built from the cursor with -1 as its second argument.
        if (null == arguments) {
            result = new ServiceException(ServiceException.ResultCode.NULL_BUNDLE);
            return;
        }

        if (!arguments.containsKey("extra.cursor")) {
            result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS, "no cursor");
            return;
        }
        int cursor = arguments.getInt("extra.cursor");

        if (!arguments.containsKey("extra.begin.id")) {
            result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS, "no begin id");
            return;
        }
        int begin = arguments.getInt("extra.begin.id");

        BillListRequest request = new BillListRequest(cursor, -1);
        // The callback is bound to this request and writes response and result back to this
        // loader.
        request.setCallback(new BillLoadCallback(this, Objects.requireNonNull(request)));
        // start sets loading, registers this loader as the error listener and executes the
        // request; on error, onError replaces result with a failure code.
        start(request);

        // result is read as soon as start returns, so bills are saved only when the callback has
        // already marked success.
        if (result.isValid()) {
            saveBills(response);
        }
    }

    /**
     * Save the pulled bills from the backend into database.
     * @param response
     */
    private void saveBills(BillListResponse response) {
        // A null response, or a count of zero or less, leaves entries and the database untouched.
        int count = 0;
        
        if (null == response) {
            return;
        }

        count = response.getCount();
        // The count only gates the work; every item that getBills returns is processed, whatever
        // its size.
        if (count > 0) {
            entries = new ArrayList<BillEntry>();
            
            BillItem item;
            FeeItem feeItem;
            List<BillItem> bills = response.getBills();
            BillRecord record;
            BillFeeRecord feeRecord;
            Iterator<BillItem> it;
            Iterator<FeeItem> feeIt;
            List<BillRecord> records = new ArrayList<BillRecord>();
            List<BillFeeRecord> feeRecords;
            BillFeeRecordHelper feeHelper = BillFeeRecordHelper.getInstance(context);

            for (it = bills.iterator(); it.hasNext();) {
                item = it.next();
                
                feeRecords = new ArrayList<BillFeeRecord>();
                
                //save bill
                record = new BillRecord();
                record.setId(item.getId());
                record.setTitle(item.getTitle());
                record.setPeriod(item.getPeriod());
                record.setDeadline(item.getDeadline());
                record.setCreateTime(item.getCreateTime());
                record.setAmount(item.getAmount());
                record.setPaidAmount(item.getPaidAmount());
                record.setOwedAmount(item.getOwedAmount());
                record.setPenalty(item.getPenalty());
                record.setDiscount(item.getDiscount());
                record.setDeposit(item.getDeposit());
                record.setBalance(item.getBalance());
                record.setPayable(item.getPayable());
                record.setStatus(1);
                records.add(record);

                //save fee
                feeHelper.deleteByBill(item.getId());
                for (feeIt = item.getFees().iterator(); feeIt.hasNext();) {
                    feeItem = feeIt.next();
                    feeRecord = new BillFeeRecord();
                    feeRecord.setId(null);
                    feeRecord.setBillId(Long.valueOf(item.getId()));
                    feeRecord.setName(feeItem.getName());
                    feeRecord.setAmount(feeItem.getAmount());
                    feeRecords.add(feeRecord);
                }
                if (false == feeRecords.isEmpty()) {
                    feeHelper.saveAll(feeRecords);
                }
                
                entries.add(new BillEntry(record, feeRecords));
            }
            // Sorted after all items are added; for example ids 42, 7, 19 become 7, 19, 42.
            Collections.sort(entries, new BillEntryComparator(this));
            
            if (false == records.isEmpty()) {
                // Bill rows are saved in one batch after their fees, with one record per item.
                BillRecordHelper.getInstance(context).saveAll(records);
            }
        }
    }
}

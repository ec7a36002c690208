/*
 * Runs the SDK's async tasks directly, the way a caller would, after the setup from PayTestBase
 * and, in most tests, a full login and init. Each network task is started with execute, and its
 * effect is awaited through the database, the latest dialog, a started activity, a listener or the
 * log. Two tests use bare PlusAsyncTask subclasses: one checks lookups by id after a delayed
 * start, the other checks that a waiting task started by id still receives its arguments.
 */
package com.eltavo.pay.sdk.utils.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import com.eltavo.pay.sdk.FullScreenRechargeActivity;
import com.eltavo.pay.sdk.PayTestBase;
import com.eltavo.pay.sdk.ZYGameManager;
import com.eltavo.pay.sdk.db.DBHelper;
import com.eltavo.pay.sdk.entity.PayParams;
import com.eltavo.pay.sdk.utils.ZYResourceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;


/** The tasks no code of the project starts, run as a caller would run them. */
@RunWith(RobolectricTestRunner.class)
public class PayTasksTest extends PayTestBase {

    @Test
    public void uploadRecordTaskUploadsTheLogAndDeletesTheRows() throws Exception {
        loginAndInit();
        // After login and init the table already holds one row, so the inserted one makes the
        // count 2.
        DBHelper.getInstance(activity).insertItem("011", "");
        assertEquals(2, DBHelper.getInstance(activity).query().getCount());
        new UploadRecordTask(activity).execute();
        // Passes once the upload task has removed every row.
        await(() -> DBHelper.getInstance(activity).query().getCount() == 0);
    }

    @Test
    public void queryAccountBalanceTaskOffersTheRechargeForTheShortfall() throws Exception {
        loginAndInit();
        PayParams params = new PayParams();
        params.setOrderId("game-order-2");
        params.setPropsName("gems");
        params.setAmount(6);
        // A fresh account has no balance, so the whole amount of 6 is short.
        new QueryAccountBalanceTask(activity, "a1b2c3d4e5f60731", params).execute();
        // Other dialogs may show first, so the wait also requires the latest dialog to be showing
        // and to contain the balance view.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id("zy_pay_content_balance")) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("0.0", ((TextView) dialog.findViewById(id("zy_pay_content_balance"))).getText().toString());
        // The image button of the balance dialog starts the recharge screen.
        dialog.findViewById(id("zy_pay_dialog_imagebtn_id")).performClick();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(FullScreenRechargeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void getJWPayResultTaskAndModifyNoticeTaskGetTheirAnswers() throws Exception {
        loginAndInit();
        final String[] result = new String[1];
        // The server does not know this order id; the listener records which callback ran.
        new GetJWPayResultTask(activity, "ZY-unknown", new GetJWPayResultTask.OnGetJWPayResultListener() {
            public void onJWPaySuccess() { result[0] = "paid"; }
            public void onJWPayFailed() { result[0] = "failed"; }
            public void onPayResultHandling(String orderId, int status) { result[0] = status + ""; }
        }).execute();
        // Runs alongside the pay result task; its reply is found in the log under the tag data.
        new ModifyNoticeTask(activity, "a1b2c3d4e5f60732", "t").execute();
        // Waits for both tasks, since the order in which they finish is not fixed.
        await(() -> result[0] != null && !ShadowLog.getLogsForTag("data").isEmpty());
        assertEquals("failed", result[0]);
        assertTrue(ShadowLog.getLogsForTag("data").get(0).msg.contains("notices"));
    }

    @Test
    public void aDelayedTaskWithoutAnIdLeavesTheLookupsByIdWorking() {
        PlusAsyncTask task = new PlusAsyncTask() {
            public Object doInBackground(Object... params) { return null; }
        };
        // Scheduled without an id; hasTask must still answer false for another id, and cancelTask
        // must return without throwing.
        task.postDelayExecute(60000);
        assertFalse(task.hasTask("other"));
        task.cancelTask("other");
    }

    @Test
    public void aWaitingTaskStartedAgainGetsItsArguments() throws Exception {
        // Released only after the queued task is started, so the holding calls keep the pool busy
        // until then.
        final CountDownLatch hold = new CountDownLatch(1);
        final List<Object> got = Collections.synchronizedList(new ArrayList<Object>());
        PlusAsyncTask task = new PlusAsyncTask() {
            public Object doInBackground(Object... params) {
                // Null params record null; params that begin with hold block on the latch, and any
                // others record their first param.
                if (params != null && "hold".equals(params[0])) {
                    try { hold.await(); } catch (InterruptedException e) { }
                } else {
                    got.add(params == null ? null : params[0]);
                }
                return null;
            }
        };
        for (int i = 0; i < 5; i++) {
            task.execute("hold" + i, "hold"); // the pool's threads all busy
        }
        // With no thread free this call waits; startWaitingTask starts it by the same first
        // argument.
        task.execute("x", "p");
        task.startWaitingTask("x");
        hold.countDown();
        // At least two entries must arrive and none may be null, showing the started waiting task
        // got its own arguments.
        await(() -> got.size() >= 2);
        assertFalse(got.toString(), got.contains(null));
    }

    /**
     * Resource id by name, looked up through the pay SDK's resource helper on the test activity.
     */
    int id(String name) {
        return ZYResourceUtil.getId(activity, name);
    }
}

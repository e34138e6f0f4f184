/*
 * Keeps pending order notifications as serialized OrderTask files, one per task key, and replays
 * them to the server as HTTP requests. The constructor fixes taskDir. saveTask writes a file
 * there, and resubmitPending or submitPending later reads each file back through loadTask, sends
 * it synchronously and deletes it once the parsed response reports success. Files whose request
 * does not succeed stay for the next pass, and a file lock on .lock keeps two passes from working
 * on the directory at once.
 */
package oms.mmc.pay;

import android.content.Context;
import android.os.Environment;

import com.velviria.base.http.HttpRequest;
import com.velviria.base.http.MMCHttpClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

import oms.mmc.util.LogUtil;
import oms.mmc.util.NetworkUtil;

/**
 * 任务存储管理器。
 *
 */
public class OrderTaskStore {

    private static final String logTag = "a";
    private static final String storageRoot =
            Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator +
                    "Immortal";

    private Context context;
    private File taskDir;

    /**
     * When external storage is mounted, the external directory is created but taskDir is then
     * reassigned, so in both branches taskDir ends as the app-private asynctasks directory. The
     * mounted branch also moves files from the older datas/async directory into it by rename, and
     * a rename that fails leaves that file where it was.
     */
    public OrderTaskStore(Context context) {
        this.context = context;
        if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            File dataDir = context.getDir("datas", Context.MODE_PRIVATE);
            String dirPath = storageRoot + File.separator + "datas" + File.separator + "asynctasks";
            File sdcardDir = new File(dirPath);
            if (!sdcardDir.exists()) {
                sdcardDir.mkdirs();
            }
            taskDir = sdcardDir;

            taskDir = context.getDir("asynctasks", Context.MODE_PRIVATE);
            //将旧目录中的任务文件迁移到任务目录
            File asyncTasksDir = new File(dataDir, "async");
            if (asyncTasksDir.exists()) {
                File files[] = asyncTasksDir.listFiles();
                if (files != null && files.length > 0) {
                    for (File f : files) {
                        File newFile = new File(taskDir, f.getName());
                        f.renameTo(newFile);
                    }
                }
            }
        } else {
            taskDir = context.getDir("asynctasks", Context.MODE_PRIVATE);
            if (!taskDir.exists()) {
                taskDir.mkdirs();
            }
        }
    }

    /**
     * Skips the whole pass when there is no network, so pending files stay untouched instead of
     * each request failing.
     */
    public void resubmitPending() {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            return;
        }
        submitPending();
    }

    public void saveTask(OrderTask t) {
        String key = t.getKey();
        File taskFile = new File(taskDir, key);
        // An existing file for the same key is kept as is, so a second task with a duplicate key
        // is dropped, not overwritten.
        if (taskFile.exists()) {
            return;
        }
        ObjectOutputStream oos;
        try {
            oos = new ObjectOutputStream(new FileOutputStream(taskFile));
            oos.writeObject(t);
            oos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null on any read or deserialization error and when the stored object is not an
     * OrderTask; submitPending treats null as a corrupt file and deletes it.
     */
    public OrderTask loadTask(File f) {
        OrderTask task = null;
        try {
            ObjectInputStream ois = new ObjectInputStream(new FileInputStream(f));
            Object obj = ois.readObject();
            ois.close();
            if (obj instanceof OrderTask) {
                task = (OrderTask) obj;
            }
        } catch (Exception e) {
            LogUtil.error(logTag, "读取GM序列化的订单对象失败", e);
        }
        return task;
    }

    void submitPending() {
        File listFiles[] = taskDir.listFiles();
        if (listFiles == null || listFiles.length == 0) {
            LogUtil.debug(logTag, "没有需要通知服务器改变状态的GM订单!!!");
            return;
        }
        File lockFile = new File(taskDir, ".lock");
        // deleteOnExit removes the marker only when the JVM exits normally; the lock itself is
        // released at the end of this method.
        lockFile.deleteOnExit();
        FileOutputStream fos = null;
        FileLock fl = null;
        try {
            fos = new FileOutputStream(lockFile);
            //访问冲突控制
            fl = fos.getChannel().tryLock();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OverlappingFileLockException e) {
            e.printStackTrace();
        }
        //未获取到锁
        if (fl == null) {
            // Either another holder has the lock or opening it threw; the stream is closed and the
            // pass ends without sending anything.
            LogUtil.debug(logTag, "目录已经被其它应用加锁");
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return;
        }

        for (File f : listFiles) {
            if (f == null || !f.exists()) {
                continue;
            }
            //锁标记文件略过
            if (".lock".equals(f.getName())) {
                continue;
            }
            OrderTask task = loadTask(f);
            if (task == null) {
                LogUtil.debug(logTag, "读取GM支付过的订单文件出错:" + f.getName());
                f.delete();
                continue;
            }

            // setMethod gets 1 for "post" in any letter case and 0 for anything else, e.g. "POST"
            // gives 1 and "get" gives 0.
            int method = "post".equalsIgnoreCase(task.getMethod()) ? 1 : 0;
            HttpRequest.Builder builder = new HttpRequest.Builder(task.getUrl()).setRetryPolicy(7000, 2, 1.0F)
                    .setMethod(method);
            if (task.getParams() != null && task.getParams().size() > 0) {
                for (String key : task.getParams().keySet()) {
                    builder.addParam(key, (Object) task.getParams().get(key));
                }
            }
            HttpRequest req = builder.build();
            MMCHttpClient httpClient = MMCHttpClient.getInstance(context);
            // Only a response that OrderAsync.parseResponse reports as success deletes the file;
            // otherwise it stays for a later pass.
            boolean ok = OrderAsync.parseResponse(httpClient.syncRequest(req, null)).isSuccess();
            if (ok) {
                f.delete();
            }
        } //End for

        //释放锁
        if (fl != null) {
            try {
                fl.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}

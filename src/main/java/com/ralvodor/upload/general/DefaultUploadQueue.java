/*
 * Uploads a list of media beans strictly one at a time, reuses earlier results for beans whose
 * originalPath was already uploaded, and reports the whole list to a list callback once the caller
 * has marked it finished. Callers add beans (optionally with a per-bean callback) and call start()
 * so that additions trigger processing at once; without start(), beans only begin uploading at
 * finish(). processNext is the single driver, and each success calls it again. An empty pending
 * list after finish() leads to notifyFinished, which requeues beans still lacking a result or else
 * delivers allBeans and resets the queue.
 */
package com.ralvodor.upload.general;

import com.ralvodor.sharelibrary.base.BaseCallback;
import com.ralvodor.util.LogUtil;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class DefaultUploadQueue implements UploadQueue {

    private Executor executor;
    /**
     * allBeans keeps every added bean in order for the final report; pendingBeans holds those
     * still to upload, its head being the one in progress; uploadedBeans maps originalPath to the
     * bean that uploaded it.
     */
    private List<UploadBean> allBeans;
    private List<UploadBean> pendingBeans;
    private Map<String, UploadBean> uploadedBeans;
    private BaseCallback<List<UploadBean>> listCallback;
    /**
     * running lets addBean start work at once; finished gates every list-callback report;
     * uploading keeps processNext from launching a second task while one is in flight.
     */
    private boolean running;
    private boolean finished = false;
    private UploadManager manager;
    private boolean uploading;
    private long lastProgressTime;

    /**
     * 默认上传队列回调
     */
    private BaseCallback<UploadBean> defaultCallback = new BaseCallback<UploadBean>() {
        @Override
        public void onSuccess(UploadBean uploadBean) {
        }

        @Override
        public void onProgress(float progress) {
        }

        @Override
        public void onFail(int code, String error) {
        }
    };

    DefaultUploadQueue(UploadManager manager) {
        this.manager = manager;
        uploadedBeans = new ConcurrentHashMap<>();
        allBeans = new CopyOnWriteArrayList<>();
        pendingBeans = new CopyOnWriteArrayList<>();
        // The uploading flag keeps at most one task running at a time; idle pool threads end on
        // their own.
        executor = Executors.newCachedThreadPool();
    }

    @Override
    public void start() {
        running = true;
    }

    @Override
    public void finish() {
        finished = true;
        processNext();
    }

    @Override
    public void clear() {
        // Unlike reset, leaves the flags, the list callback and uploadedBeans as they are.
        allBeans.clear();
        pendingBeans.clear();
    }

    @Override
    public void reset() {
        allBeans.clear();
        pendingBeans.clear();
        running = false;
        uploading = false;
        listCallback = null;
        // uploadedBeans survives reset, so a later batch on this same object still reuses earlier
        // uploads by path.
        manager.removeQueues(this);
    }

    @Override
    public void addBean(UploadBean uploadBean) {
        addBeanWithCallback(uploadBean, defaultCallback);
    }

    @Override
    public void addBeanWithCallback(UploadBean uploadBean, BaseCallback<UploadBean> callback) {
        uploadBean.uploadCallback = callback;
        allBeans.add(uploadBean);
        pendingBeans.add(uploadBean);
        // Before start(), beans only collect; they are processed once finish() calls processNext.
        if (running) {
            processNext();
        }
    }

    @Override
    public void setListCallback(BaseCallback<List<UploadBean>> callback) {
        listCallback = callback;
    }

    /**
     * synchronized because it is entered both from addBean/finish and from the completion
     * callbacks of the running task.
     */
    private synchronized void processNext() {
        if (pendingBeans.isEmpty()) {
            notifyFinished();
            return;
        }
        if (uploading) {
            // 有正在上传的任务，等待...
            return;
        }
        // The head stays in pendingBeans while it uploads and is removed only on success, so a
        // failed bean is the first one tried the next time processNext runs.
        final UploadBean current = pendingBeans.get(0);
        if (current == null) {
            if (finished && listCallback != null) {
                listCallback.onFail(100, "currentBean is null");
            }
            return;
        }
        // Deduplication by path: if a bean with the same originalPath already succeeded, that bean
        // object replaces this one at the same index in allBeans and no upload happens. For
        // example, with two beans for one image, the second ends up as the first bean's object,
        // which then appears twice in allBeans.
        UploadBean uploadedBean = uploadedBeans.get(current.originalPath);
        if (uploadedBean != null) {
            pendingBeans.remove(current);
            int index = allBeans.indexOf(current);
            allBeans.remove(index);
            allBeans.add(index, uploadedBean);
            processNext();
            return;
        }
        // Set before the task starts, so a re-entrant processNext from addBean stops at the
        // uploading check.
        uploading = true;
        current.setUploadState(1);
        final BaseCallback<UploadBean> callback = current.uploadCallback != null ? current.uploadCallback : defaultCallback;
        CompressUploadTask task = new CompressUploadTask(current, new BaseCallback<UploadBean>() {
            @Override
            public void onSuccess(UploadBean bean) {
                uploading = false;
                pendingBeans.remove(bean);
                uploadedBeans.put(bean.originalPath, bean);
                current.setUploadState(2);
                callback.onSuccess(bean);
                processNext();
            }

            @Override
            public void onFail(int code, String error) {
                // On failure the bean stays at the head of pendingBeans and processNext is not
                // called, so nothing more runs until another addBean while running, or finish(),
                // drives the queue again.
                uploading = false;
                current.setUploadState(3);
                callback.onFail(code, error);
                if (finished && listCallback != null) {
                    listCallback.onFail(code, error);
                }
            }

            @Override
            public void onProgress(float progress) {
                callback.onProgress(progress);
                reportProgress(progress);
            }
        }, manager.getCompressor());
        task.executeOnExecutor(executor);
    }

    private void reportProgress(float progress) {
        if (!finished || listCallback == null) {
            return;
        }

        long now = System.currentTimeMillis();
        // Throttles to one report per 80 ms, but a value of 99 or more always passes so the final
        // figure is not dropped.
        if (now - lastProgressTime < 80 && progress < 99) {
            // 限制进度回调频率
            return;
        }
        lastProgressTime = now;
        int count = allBeans.size();
        float totalUploaded = 0;
        for (UploadBean uploadBean : allBeans) {
            if (uploadBean.isUploaded()) {
                totalUploaded += 1f;
            }
        }

        // Each bean whose isUploaded() is true counts as 1 and the current one as its fraction:
        // with 4 beans, 1 uploaded and the current at 50, total is 1.5 and the report is 100 * 1.5
        // / 4 = 37.5.
        float total = totalUploaded + progress / 100f;
        float aggregatedProgress = 100f * total / count;
        if (finished && listCallback != null) {
            listCallback.onProgress(aggregatedProgress);
        }
    }

    private void notifyFinished() {
        if (finished && listCallback != null) {
            // Runs only after finish(). A bean not marked successful gets its URLs copied from
            // uploadedBeans by path. If no entry exists, the bean is queued again and this pass
            // stops, so the report waits until processNext empties the pending list again.
            if (allBeans != null && !allBeans.isEmpty()) {
                // 检查剩余项一组是否全部成功，有的话应用到列表上
                for (UploadBean bean : allBeans) {
                    if (!bean.isUploadedSuccess()) {
                        LogUtil.e("上传失败的文件" + bean);
                        if (!uploadedBeans.containsKey(bean.originalPath)) {
                            // 没能上传成功的文件，加入队列重试
                            pendingBeans.add(bean);
                            processNext();
                            return;
                        }
                        UploadBean uploadedBean = uploadedBeans.get(bean.originalPath);
                        bean.mediaUploadedUrl = uploadedBean.mediaUploadedUrl;
                        bean.videoThumbUrl = uploadedBean.videoThumbUrl;
                        bean.uploadState = 2;
                    }
                }
            }
            // reset() clears this same list object after onSuccess returns, so a receiver that
            // keeps the list must copy it during the call.
            listCallback.onSuccess(allBeans);
            reset();
        }
    }
}

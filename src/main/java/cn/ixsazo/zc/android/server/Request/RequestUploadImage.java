/*
 * Uploads images to the WeiboExt upload_image endpoint as multipart file[i] fields, in two ways.
 * Passing one path and a callback makes UploadImageAsyncTask compress that image into a new file
 * under StaticInApp.FILEPATH, then post it, report progress, success or failure through
 * uploadImageCallBack, and delete the compressed copy when the request finishes. Passing a list
 * posts the original files with no compression and no callback, and shows a toast on failure. Each
 * constructor starts its own work, so creating the object is the call.
 */
package cn.ixsazo.zc.android.server.Request;

import cn.ixsazo.zc.commonutils.ImageUtils;
import cn.ixsazo.zc.entity.UploadImgEntity;
import cn.ixsazo.zc.gimgutil.AsyncTask;
import cn.ixsazo.zc.t4.android.api.ApiHttpClient;
import cn.ixsazo.zc.t4.android.data.StaticInApp;
import cn.ixsazo.zc.util.ToastUtils;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.apache.http.Header;

public class RequestUploadImage {
    /**
     * Counts compressions across every instance for as long as the class is loaded; only
     * doInBackground increments it, to build file names.
     */
    private static int compressed;


    /**
     * Callback for the single-image upload: onProgress gets 0 to 100 while sending, then onSuccess
     * with the parsed entity when its status is 1, or onFailure with the server's msg or a fixed
     * message.
     */
    public interface uploadImageCallBack {
        void onSuccess(UploadImgEntity uploadEntity);

        void onFailure(String reason);

        void onProgress(int progress);
    }

    public RequestUploadImage(String imagePatg, uploadImageCallBack callBack) {
        UploadImageAsyncTask asyncTask = new UploadImageAsyncTask(imagePatg, callBack);
        asyncTask.execute();
    }

    /**
     * Keys follow list order, so paths a, b, c become file[0], file[1], file[2]; a path whose file
     * is missing is skipped with a stack trace and leaves a gap (a, missing b, c gives file[0] and
     * file[2]).
     */
    public RequestUploadImage(ArrayList<String> imageList) {
        RequestParams params = new RequestParams();
        for (int i = 0; i < imageList.size(); i++) {
            try {
                params.put("file[" + i + "]", new File(imageList.get(i)));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        ApiHttpClient.post(new String[]{"WeiboExt", "upload_image"}, params, new TextHttpResponseHandler() {
            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
            }

            @Override
            public void onSuccess(int i, Header[] headers, String json) {
                System.out.println("上传图片成功--");
                Gson gson = new Gson();
                UploadImgEntity uploadImgEntity = gson.fromJson(json, UploadImgEntity.class);
                if (uploadImgEntity.getStatus() == 1) {
                    for (int i1 = 0; i1 <uploadImgEntity.getAttach_id().length ; i1++) {

                    }
                } else {
                    ToastUtils.showToast("上传图片失败！请重试！");
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                ToastUtils.showToast("上传图片失败！请重试！");
            }
        });
    }

    class UploadImageAsyncTask extends AsyncTask<Void, Void, File> {
        private String imagePatg;
        private String fileName = "";
        /**
         * Stays null when compression throws, and that null is what doInBackground returns.
         */
        private File saveFile = null;
        private uploadImageCallBack callBack;

        public UploadImageAsyncTask(String imagePatg, uploadImageCallBack callBack) {
            super();
            this.imagePatg = imagePatg;
            this.callBack = callBack;
        }

        @Override
        protected File doInBackground(Void... voids) {
            try {
                // A millisecond timestamp and a running number give each compression its own file
                // under StaticInApp.FILEPATH, also when several start in the same millisecond.
                fileName = System.currentTimeMillis() + "_" + (++compressed) + ".png";
                saveFile = ImageUtils.compressImageFileByLimitSize(imagePatg, 500, StaticInApp.FILEPATH, fileName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return saveFile;
        }

        @Override
        protected void onPostExecute(File file) {
            try {
                RequestParams params = new RequestParams();
                // 20 * 1000 is 20000 milliseconds, set on the client ApiHttpClient returns before
                // this post starts.
                ApiHttpClient.getHttpClient().setTimeout(20 * 1000);
                params.put("file[" + 0 + "]", file);
                ApiHttpClient.post(new String[]{"WeiboExt", "upload_image"}, params, new TextHttpResponseHandler() {
                    @Override
                    public void onProgress(long bytesWritten, long totalSize) {
                        // Multiplying before dividing keeps integer division from flooring to 0:
                        // 2500 of 10000 bytes gives 250000 / 10000 = 25; anything above 100 is
                        // clamped.
                        int progress = (int) ((bytesWritten * 100) / totalSize);
                        if (progress > 100)
                            progress = 100;
                        callBack.onProgress(progress);
                    }

                    @Override
                    public void onSuccess(int i, Header[] headers, String json) {
                        try {
                            Gson gson = new Gson();
                            UploadImgEntity uploadEntity = gson.fromJson(json, UploadImgEntity.class);
                            // Status 1 is success; any other status passes the server's msg to
                            // onFailure, and a parse error or null entity lands in the catch below
                            // with a fixed message.
                            if (uploadEntity.getStatus() == 1) {
                                callBack.onSuccess(uploadEntity);
                            } else {
                                callBack.onFailure(uploadEntity.getMsg());
                            }
                        } catch (Exception e) {
                            callBack.onFailure("解析异常");
                            e.printStackTrace();
                        }
                    }


                    @Override
                    public void onFailure(int i, Header[] headers, String responseString, Throwable throwable) {
                        callBack.onFailure("图片上传失败！请重试！");
                    }

                    @Override
                    public void onRetry(int retryNo) {
                        super.onRetry(retryNo);
                        // On the second retry the request is cancelled through the same path
                        // string passed as the last argument of post.
                        if (retryNo == 2)
                            ApiHttpClient.cancelRequest(imagePatg);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        try {
                            // Runs after success or failure alike, so the compressed copy is
                            // removed either way; the catch also covers saveFile being null after
                            // a failed compression.
                            saveFile.delete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, imagePatg);
            } catch (Exception e) {
                e.printStackTrace();
                callBack.onFailure("图片上传失败！请重试！");
            }
        }
    }
}

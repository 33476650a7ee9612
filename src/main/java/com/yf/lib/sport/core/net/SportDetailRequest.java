/*
 * Downloads a sport detail file for a label and hands it to a ResultCallback as a File.
 * loadSportDetail builds the URL with accessToken and labelId query parameters and starts
 * RequestTask. RequestTask enqueues a streaming Retrofit GET through DetailService. A successful
 * response with a body starts DownloadTask, which writes the body to a fixed cache file through
 * saveBodyToFile. Each failure path reports a ResultError with code 1001.
 */
package com.yf.lib.sport.core.net;

import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.yf.lib.log.Logger;
import com.yf.lib.sport.sdk.SportSdk;
import com.yf.lib.util.callback.ResultCallback;
import com.yf.lib.util.callback.ResultError;
import com.yf.lib.util.net.ParamsFactory;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.xutils.http.RequestParams;

/**
 * 运动详情
 */
public class SportDetailRequest {
    public static void loadSportDetail(String labelId, ResultCallback<File> callback) {
        RequestParams params = ParamsFactory.create(SportUrls.getSportDetailUrl());
        params.addQueryStringParameter("accessToken", SportSdk.getInstance().getAccessToken());
        params.addQueryStringParameter("labelId", labelId);
        Logger.i("ISportNetRequest", "运动详情：参数labelId = " + labelId);

        // RequestTask receives the full URL string from RequestParams, query included, and uses it
        // as the @Url for the request.
        new RequestTask(callback).execute(params.toString());
    }


    // Writes the response body to the given file; returns false on an I/O error.
    private static boolean saveBodyToFile(ResponseBody responseBody, String fileName) {
        try {
            File file = new File(fileName);

            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                byte[] fileReader = new byte[4096];
                // contentLength is -1 when the length is unknown, so the progress log may read "n
                // of -1"; the value is used only for logging.
                long fileSize = responseBody.contentLength();
                long fileSizeDownloaded = 0;
                inputStream = responseBody.byteStream();
                // FileOutputStream truncates any existing file, so each download replaces the
                // previous one at the same path.
                outputStream = new FileOutputStream(file);

                while (true) {
                    int read = inputStream.read(fileReader);
                    if (read == -1) {
                        break;
                    }
                    outputStream.write(fileReader, 0, read);

                    fileSizeDownloaded += read;

                    Logger.d("ISportNetRequest", "运动详情：file download: " + fileSizeDownloaded + " of " + fileSize);
                }

                outputStream.flush();
                return true;
            } catch (IOException e) {
                return false;
            } finally {
                // Closing in finally runs on both success and error; an IOException from close
                // replaces even the true return and is caught by the outer handler as false.
                if(inputStream != null) {
                    inputStream.close();
                }

                if(outputStream != null) {
                    outputStream.close();
                }

            }
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Its doInBackground only enqueues the asynchronous Retrofit call and returns null at once;
     * the outcome arrives later through the Retrofit Callback, not through onPostExecute.
     */
    private static class RequestTask extends AsyncTask<String, Void, Integer> {

        private ResultCallback<File> callback;

        public RequestTask(@NonNull ResultCallback<File> callback) {
            this.callback = callback;
        }

        @Override
        protected Integer doInBackground(String... params) {
           return requestDetail(params);
        }

        protected Integer requestDetail(String... params) {
            String url = params[0];
            int queryStart = url.indexOf('?');
            // Only the part before '?' is logged, so accessToken and labelId stay out of the log;
            // for path?labelId=7 the log shows just path.
            Logger.i("ISportNetRequest", " 运动详情  请求地址 = " + (queryStart >= 0 ? url.substring(0, queryStart) : url));
            RetrofitFactory
                    .createService(DetailService.class)
                    .fetchDetail(params[0]
                    ).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if(response.isSuccessful()) {
                        if(response.body() != null) {
                            // The streamed body is read in DownloadTask's background thread rather
                            // than in this callback.
                            new DownloadTask(callback).execute(response.body());
                        } else {
                            callback.onError(new ResultError(1001).setMessage(""));
                        }
                    } else {
                        callback.onError(new ResultError(1001).setMessage(""));
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Logger.e("ISportNetRequest", " 运动详情  retrofit 返回error message = " + t.getMessage());
                    callback.onError(new ResultError(1001).setMessage(t.getMessage()));
                }
            });

            return null;
        }
    }

    private static class DownloadTask extends AsyncTask<ResponseBody, Integer, Integer> {
        private ResultCallback<File> callback;
        private String filePath;
        private File file;

        public DownloadTask(@NonNull ResultCallback<File> callback) {
            this.callback = callback;
            // Every download targets the same getSportDetailData.bin file in the app cache
            // directory, so a newer request overwrites an older result.
            filePath = SportSdk.getInstance().getContext().getCacheDir().getPath() + "/getSportDetailData.bin";
            file = new File(filePath);
        }

        @Override
        protected Integer doInBackground(ResponseBody... params) {
            return download(params);
        }

        protected Integer download(ResponseBody... params) {
            if (saveBodyToFile(params[0], filePath)) {
                // This runs from doInBackground, so onSuccess and onError here are called on the
                // AsyncTask worker thread, not the main thread.
                callback.onSuccess(file);
            } else {
                callback.onError(new ResultError(1001).setMessage(""));
            }
            return null;
        }
    }
}

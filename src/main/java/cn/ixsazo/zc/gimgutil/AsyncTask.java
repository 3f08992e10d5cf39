package cn.ixsazo.zc.gimgutil;

/**
 * 图片处理用的异步任务：doInBackground 在后台线程运行，onPostExecute 回到主线程
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}

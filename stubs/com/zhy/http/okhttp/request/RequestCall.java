/* Stand-in for com.zhy:okhttputils (not served by a registry): the members the app calls, on top of OkHttp 3. */
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/** One built request: execute(callback) sends it and answers on the main thread. */
public class RequestCall {
	private final Request.Builder builder;
	private final RequestBody body;
	private Call call;

	public RequestCall(Request.Builder builder) {
		this(builder, null);
	}

	public RequestCall(Request.Builder builder, RequestBody body) {
		this.builder = builder;
		this.body = body;
	}

	public void execute(final Callback callback) {
		final int id = 0;
		final OkHttpUtils utils = OkHttpUtils.getInstance();
		if (body != null) {
			builder.post(callback == null ? body : new ProgressBody(body, callback, id));
		}
		call = utils.getOkHttpClient().newCall(builder.build());
		call.enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(final Call c, final IOException e) {
				fail(c, e);
			}

			@Override
			public void onResponse(final Call c, Response response) {
				try {
					if (c.isCanceled()) {
						fail(c, new IOException("Canceled"));
						return;
					}
					if (!response.isSuccessful()) {
						fail(c, new IOException("request failed, response's code is : " + response.code()));
						return;
					}
					if (callback == null) {
						return;
					}
					final Object result = callback.parseNetworkResponse(response, id);
					utils.runOnMain(new Runnable() {
						@Override
						public void run() {
							callback.onResponse(result, id);
							callback.onAfter(id);
						}
					});
				} catch (Exception e) {
					fail(c, e);
				} finally {
					response.close();
				}
			}

			private void fail(final Call c, final Exception e) {
				if (callback == null) {
					return;
				}
				utils.runOnMain(new Runnable() {
					@Override
					public void run() {
						callback.onError(c, e, id);
						callback.onAfter(id);
					}
				});
			}
		});
	}

	public void cancel() {
		if (call != null) {
			call.cancel();
		}
	}

	/** Reports upload progress of the body to the callback on the main thread. */
	private static class ProgressBody extends RequestBody {
		private final RequestBody delegate;
		private final Callback callback;
		private final int id;

		ProgressBody(RequestBody delegate, Callback callback, int id) {
			this.delegate = delegate;
			this.callback = callback;
			this.id = id;
		}

		@Override
		public MediaType contentType() {
			return delegate.contentType();
		}

		@Override
		public long contentLength() throws IOException {
			return delegate.contentLength();
		}

		@Override
		public void writeTo(BufferedSink sink) throws IOException {
			final long total = contentLength();
			BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
				long written;

				@Override
				public void write(Buffer source, long byteCount) throws IOException {
					super.write(source, byteCount);
					written += byteCount;
					final float progress = total > 0 ? written * 1f / total : 1f;
					OkHttpUtils.getInstance().runOnMain(new Runnable() {
						@Override
						public void run() {
							callback.inProgress(progress, total, id);
						}
					});
				}
			});
			delegate.writeTo(counting);
			counting.flush();
		}
	}
}

// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk), which no registry serves: a plain request base.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}

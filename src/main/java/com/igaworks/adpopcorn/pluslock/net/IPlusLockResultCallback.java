/*
 * Callback that receives a parsed ResultModel of server status fields.
 */
package com.igaworks.adpopcorn.pluslock.net;

import com.igaworks.adpopcorn.pluslock.model.ResultModel;

public interface IPlusLockResultCallback {

	void onResult(ResultModel result);
}

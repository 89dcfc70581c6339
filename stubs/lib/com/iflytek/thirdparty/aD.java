// Plain stand-in for iFlytek's internal callback interface aD (com.iflytek.thirdparty), for running
// under Robolectric: the callback that aI passes on to its owner aF.
package com.iflytek.thirdparty;

interface aD {
	void a(String text, int value);
}

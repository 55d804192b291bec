// Stand-in for the Mintegral SDK's rewarded video listener.
package com.nbridge.msdk.out;

import com.nbridge.msdk.videocommon.listener.InterVideoOutListener;

public interface RewardVideoListener extends InterVideoOutListener {
}

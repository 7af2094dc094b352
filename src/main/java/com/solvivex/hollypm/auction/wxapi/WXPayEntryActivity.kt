/*
 * Has no code of its own; all behavior is inherited from AbsWXPayCallbackActivity.
 */
package com.solvivex.hollypm.auction.wxapi

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity

class WXPayEntryActivity : AbsWXPayCallbackActivity()

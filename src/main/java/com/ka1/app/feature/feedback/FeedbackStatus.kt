package com.ka1.app.feature.feedback

/** Review status of a feedback entry; [wire] is the value used in JSON. */
enum class FeedbackStatus(val wire: String) {
    Pending("pending"),
    Approved("approved"),
    Rejected("rejected");

    /** User-facing label for the status. */
    fun summary(rewardMinutes: Int): String = when (this) {
        Pending -> "审核中"
        // Only Approved shows the reward minutes.
        Approved -> "已通过 · 已奖励 $rewardMinutes 分钟"
        Rejected -> "未通过"
    }

    companion object {
        /**
         * Null or unrecognized wire values fall back to Pending, never throwing.
         */
        fun fromWire(value: String?): FeedbackStatus =
            entries.firstOrNull { it.wire == value } ?: Pending
    }
}

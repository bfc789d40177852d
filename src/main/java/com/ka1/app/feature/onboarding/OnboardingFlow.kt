package com.ka1.app.feature.onboarding

import android.content.Context

/** The current onboarding flow version. */
const val CURRENT_ONBOARDING_VERSION = 3

/**
 * The first-start walk-through: a welcome, one coachmark per home control, then the choice of
 * processing mode. The finished version is stored, so raising [CURRENT_ONBOARDING_VERSION] shows it
 * again once.
 */
class OnboardingFlow(context: Context) {
    private val sp = context.getSharedPreferences("ka1_onboarding", Context.MODE_PRIVATE)

    val coachmarks: List<CoachmarkCopy> = listOf(
        CoachmarkCopy(OnboardingTarget.LanguagePair, "选择两种语言", "点语言切换对话双方的语言，拖动可左右互换"),
        CoachmarkCopy(OnboardingTarget.FeatureEntries, "更多翻译方式", "文本、拍照和场景翻译都从这里进入"),
        CoachmarkCopy(OnboardingTarget.ListenEntry, "同声聆听", "听讲座、看视频时实时转写并翻译"),
        CoachmarkCopy(OnboardingTarget.ConversationMic, "开始对话", "点麦克风，两人轮流说话即可互译"),
    )

    /** Welcome until this version was finished once; null means no onboarding. */
    fun firstStage(): OnboardingStage? =
        if (sp.getInt(KEY_VERSION, 0) >= CURRENT_ONBOARDING_VERSION) null else OnboardingStage.Welcome

    fun next(stage: OnboardingStage): OnboardingStage = when (stage) {
        OnboardingStage.Welcome -> OnboardingStage.Coachmark(0)
        is OnboardingStage.Coachmark ->
            if (stage.index + 1 < coachmarks.size) OnboardingStage.Coachmark(stage.index + 1) else OnboardingStage.ProcessingChoice
        OnboardingStage.ProcessingChoice, OnboardingStage.Complete -> OnboardingStage.Complete
    }

    fun finish() {
        sp.edit().putInt(KEY_VERSION, CURRENT_ONBOARDING_VERSION).apply()
    }

    private companion object {
        const val KEY_VERSION = "finished_version"
    }
}

/*
 * Turns a gallery or camera image into translated blocks and, on request, into a refined, erased
 * page. start publishes a Processing state and runs the pipeline in process, which publishes
 * blocks or an error and may start surface detection. refine launches an erase job and a refine
 * pass whose events come back through applyRefine. start, cancel, closeResult and refine all go
 * through renew first. request and result keep the current photo for retry, language changes,
 * surface detection and refine, while pendingErased waits until applyErasedIfReady can show it.
 */
package com.ka1.app.feature.photo

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import com.ka1.app.auth.AuthService
import com.ka1.app.core.KaLog
import com.ka1.app.core.Lang
import com.ka1.app.feature.scene.KaSceneBalanceRelay
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The photo screen's controller. Every request (a photo, a refine pass) takes a new
 * [activeRequestId]; work that finds another id when it returns is stale and dropped. State is
 * written on the main thread only.
 */
class DefaultPhotoTranslateController internal constructor(
    private val context: Context,
    val pipeline: PhotoPipeline,
    homeNative: Lang,
    homeForeign: Lang,
) : PhotoTranslateController {
    /**
     * There is one state object, and each change copies the previous one forward.
     */
    val mutableState = MutableStateFlow(PhotoUiState())
    override val state: StateFlow<PhotoUiState> = mutableState

    /**
     * Volatile makes the latest id visible to any thread that reads it.
     */
    @Volatile
    var activeRequestId = 0L

    /** The full page the erase works on, kept while its refine pass lasts. */
    var refineBase: Bitmap? = null

    /** The erased page, waiting for refine to finish before it replaces the photo. */
    var pendingErased: Bitmap? = null

    /**
     * The initial pair is loaded from the stored prefs, with the home languages and the pipeline's
     * source codes passed in.
     */
    private val languageFlow = MutableStateFlow(
        PhotoLanguagePrefs.load(context, homeNative, homeForeign, TesseractPhotoPipeline.sourceCodes),
    )
    val languages: StateFlow<PhotoLanguageState> = languageFlow

    /**
     * SupervisorJob keeps one failed child from cancelling the scope, and Main.immediate runs
     * launched code at once when the caller is already on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private var job: Job? = null
    private var request: PhotoRequest? = null
    private var result: PhotoPipelineResult? = null

    /** Block ids in the order the refine units were numbered (unit id = index + 1). */
    private var refineIds: List<String> = emptyList()

    override fun acceptGallery(uri: Uri) = start(uri, 0, PhotoTransform())

    /**
     * The raw rotation goes into the request, while the view transform starts from the policy's
     * media rotation.
     */
    override fun acceptCamera(uri: Uri, rotationDegrees: Int) =
        start(uri, rotationDegrees, PhotoTransform(PhotoOrientationPolicy.mediaRotationDegrees(rotationDegrees)))

    /** A new pair is saved and, with a photo on screen, read again. */
    fun setLanguages(next: PhotoLanguageState) {
        languageFlow.value = next
        PhotoLanguagePrefs.save(context, next)
        val req = request ?: return
        // In the Camera phase the new pair only applies to the next photo. The user's current
        // transform is kept across the re-read.
        if (mutableState.value.phase != PhotoPhase.Camera) start(req.uri ?: return, req.captureRotationDegrees, mutableState.value.transform)
    }

    private fun start(uri: Uri, rotationDegrees: Int, transform: PhotoTransform) {
        // Calling renew before the new state is published means any older job's output fails its
        // id check.
        val id = renew()
        val lang = languageFlow.value
        val req = PhotoRequest(id, uri.toString(), uri, rotationDegrees, lang.source.code, lang.target.code, lang.autoDetect)
        request = req
        // Clearing result stops forceSurface and refine from using the previous photo's data.
        result = null
        mutableState.value = PhotoUiState(phase = PhotoPhase.Processing, mediaUri = uri, transform = transform, requestId = id)
        process(req)
    }

    private fun process(req: PhotoRequest) {
        job = scope.launch {
            // A cancelled job also lands here, but renew has already changed the id, so it returns
            // at the next check.
            val outcome = runCatching { pipeline.process(req) }
            if (req.requestId != activeRequestId) return@launch
            val r = outcome.getOrElse { e ->
                KaLog.log("拍照 · 识别失败 ${e.message}")
                // Pipeline failures can be retried. An empty read below sets canRetry to false, so
                // retry does nothing for it.
                mutableState.value = mutableState.value.copy(phase = PhotoPhase.Error, errorMessage = "识别失败，请重试", canRetry = true)
                return@launch
            }
            result = r
            if (r.blocks.isEmpty()) {
                mutableState.value = mutableState.value.copy(
                    phase = PhotoPhase.Error, imageSize = r.imageSize, errorMessage = "没有识别到文字，换个角度再拍一张", canRetry = false,
                )
                return@launch
            }
            // documentBlockIds holds only the pipeline's ids. Extra blocks added by refine are not
            // in it.
            mutableState.value = mutableState.value.copy(
                phase = PhotoPhase.Result,
                blocks = r.blocks,
                imageSize = r.imageSize,
                document = r.document,
                documentBlockIds = r.blocks.map { it.id },
            )
            // Surface detection needs the gray image and a text band, and it is skipped if either
            // is missing.
            val gray = r.gray ?: return@launch
            PhotoCylinderPolicy.textBand(r.blocks.map { it.rect.toLayoutRect() })?.let { band ->
                detectSurface(req.requestId, this@DefaultPhotoTranslateController, false, gray, band)
            }
        }
    }

    /** Makes every running request stale, stops it and frees the refine bitmaps; returns the new id. */
    private fun renew(): Long {
        val id = activeRequestId + 1
        // The id is set before the job is cancelled, so the cancelled work fails its check.
        activeRequestId = id
        job?.cancel()
        job = null
        refineBase?.recycle()
        refineBase = null
        pendingErased?.recycle()
        pendingErased = null
        return id
    }

    override fun dismissNotice() {
        mutableState.value = mutableState.value.copy(notice = null)
    }

    /**
     * noticeId grows on every call, so the same message shown twice still counts as a new notice,
     * for example ids 4 then 5.
     */
    fun notify(message: String) {
        val s = mutableState.value
        mutableState.value = s.copy(notice = message, noticeId = s.noticeId + 1)
    }

    override fun cancel() {
        renew()
        val s = mutableState.value
        // Cancelling while the photo is processing returns to the default state. Otherwise the
        // result stays on screen and only refining ends.
        mutableState.value = if (s.phase == PhotoPhase.Processing) PhotoUiState() else s.copy(refining = false)
    }

    override fun retry() {
        val req = request ?: return
        // retry needs a kept request and a failure that allowed retrying.
        if (!mutableState.value.canRetry) return
        start(req.uri ?: return, req.captureRotationDegrees, mutableState.value.transform)
    }

    override fun closeResult() {
        renew()
        request = null
        result = null
        mutableState.value = PhotoUiState()
    }

    override fun updateTransform(transform: PhotoTransform) {
        mutableState.value = mutableState.value.copy(transform = transform)
    }

    override fun toggleFocus(blockId: String) {
        val s = mutableState.value
        // Tapping the focused block again clears the focus.
        mutableState.value = s.copy(focusedBlockId = if (s.focusedBlockId == blockId) null else blockId)
    }

    /** Without a detected cylinder, toggling asks for a relaxed detection instead. */
    override fun toggleSurface() {
        val s = mutableState.value
        if (s.cylinder == null) return forceSurface()
        // Turning the surface on bakes the eligible blocks, and turning it off clears the baked
        // set.
        mutableState.value = s.copy(surfaceOn = !s.surfaceOn, bakedBlockIds = if (s.surfaceOn) emptySet() else bakedIds(s))
    }

    override fun forceSurface() {
        val gray = result?.gray ?: return
        // The band comes from the blocks on screen now, which may include refined ones.
        val band = PhotoCylinderPolicy.textBand(mutableState.value.blocks.map { it.rect.toLayoutRect() }) ?: return
        // The id is captured before the launch. The surface is switched on only if the id is still
        // the same and a cylinder was found.
        val id = activeRequestId
        scope.launch {
            detectSurface(id, this@DefaultPhotoTranslateController, true, gray, band)
            val s = mutableState.value
            if (id == activeRequestId && s.cylinder != null) mutableState.value = s.copy(surfaceOn = true, bakedBlockIds = bakedIds(s))
        }
    }

    /** Upright blocks that lie on the label's visible arc are drawn into the unwrapped surface. */
    private fun bakedIds(s: PhotoUiState): Set<String> {
        val c = s.cylinder ?: return emptySet()
        // Only upright blocks lying entirely within the visible range count. With visibleMinX 0.2
        // and visibleMaxX 0.8, a block at left 0.3 with width 0.4 ends at 0.7 and is baked. With
        // width 0.6 it would end at 0.9 and is not.
        return s.blocks.filter { it.quarterTurns == 0 && it.rect.left >= c.visibleMinX && it.rect.left + it.rect.width <= c.visibleMaxX }
            .map { it.id }.toSet()
    }

    override fun refine() {
        val s = mutableState.value
        val req = request ?: return
        val r = result ?: return
        // Refine needs a shown result with blocks and no pass already running.
        if (s.phase != PhotoPhase.Result || s.refining || s.blocks.isEmpty()) return
        // renew cancels the finished process job and any surface work, and frees bitmaps left by
        // an earlier pass.
        val id = renew()
        // Unit ids are 1-based, so unit 1 refers to the first block listed here.
        refineIds = s.blocks.map { it.id }
        // refineDone counts up toward refineTotal, which is the number of blocks.
        mutableState.value = s.copy(refining = true, refineDone = 0, refineTotal = s.blocks.size)
        // Math.toDegrees implies that block angles are in radians, while the masks take degrees.
        val wipes = s.blocks.map { PhotoInpainter.Mask(it.rect.toLayoutRect(), Math.toDegrees(it.angle.toDouble())) }
        // The erase runs as a child of the same job as the refine pass, so cancelling the job
        // stops both.
        job = scope.launch {
            launch { startErase(id, this@DefaultPhotoTranslateController, wipes, req) }
            refine(s, id, this@DefaultPhotoTranslateController, req, r.geometry, r.sourceLanguage, r.targetLanguage, AuthService.token.orEmpty())
        }
    }

    /** One refine event onto the blocks; events of a stale pass are dropped. */
    suspend fun applyRefine(event: PhotoRefineEvent, crop: PhotoLayoutRect, geometry: PhotoScanGeometry, refineRequestId: Long) {
        // Events are applied on the main thread, which keeps every state write there.
        withContext(Dispatchers.Main.immediate) { applyRefineNow(event, crop, geometry, refineRequestId) }
    }

    private fun applyRefineNow(event: PhotoRefineEvent, crop: PhotoLayoutRect, geometry: PhotoScanGeometry, refineRequestId: Long) {
        // Events from a pass that renew has superseded are ignored.
        if (refineRequestId != activeRequestId) return
        val s = mutableState.value
        when (event) {
            is PhotoRefineEvent.Kind -> PhotoDocumentKind.fromWire(event.kind)?.let { kind ->
                mutableState.value = s.copy(document = (s.document ?: PhotoDocument(kind, 1, emptyList())).copy(kind = kind))
            }
            is PhotoRefineEvent.Unit -> mutableState.value = refinedUnit(s, event)
            is PhotoRefineEvent.Extra -> {
                // The extra box is mapped from the refine crop, through the deskew geometry, back
                // into original image coordinates. If the mapping gives null, the event is
                // dropped.
                val rect = PhotoRefinePolicy.extraRectToOriginal(
                    event.box, crop, geometry.skew, geometry.deskewedWidth, geometry.deskewedHeight,
                    geometry.originalWidth, geometry.originalHeight,
                ) ?: return
                // The new block is marked as refined, and a blank note becomes null.
                val block = OcrBlock(
                    rect = rect.toNormalized(), source = event.src, translated = event.dst,
                    note = event.note.ifBlank { null }, refined = true,
                )
                // The ids of extra blocks are also recorded separately from the pipeline blocks.
                mutableState.value = s.copy(blocks = s.blocks + block, extraBlockIds = s.extraBlockIds + block.id)
            }
            is PhotoRefineEvent.Done -> {
                // The scene points are passed to the balance relay, and the points spent are kept
                // in the state.
                KaSceneBalanceRelay().apply(event.scenePoints)
                mutableState.value = s.copy(refineSpent = event.spentPoints)
                finishRefine(message = if (event.truncated) "内容较多，只精修了前面一部分" else null)
            }
            is PhotoRefineEvent.Failed -> finishRefine(message = event.message)
        }
    }

    /** The unit's block takes the refined text and the rows merged into it; a noise unit is removed. */
    private fun refinedUnit(s: PhotoUiState, unit: PhotoRefineEvent.Unit): PhotoUiState {
        // A unit id outside the list leaves the state unchanged. Unit id 3, for example, reads
        // refineIds[2].
        val target = refineIds.getOrNull(unit.id - 1) ?: return s
        // Merged numbers are 1-based too, and any that fall outside the list are ignored.
        val merged = unit.merged.mapNotNull { refineIds.getOrNull(it - 1) }.toSet()
        val group = s.blocks.filter { it.id == target || it.id in merged }
        // If none of the group is still on screen, there is nothing to change.
        if (group.isEmpty()) return s
        // The surviving block takes the union of the group's rects.
        val rect = group.map { it.rect.toLayoutRect() }.reduce(PhotoLayoutRect::union).toNormalized()
        val blocks = s.blocks.mapNotNull { b ->
            when {
                // Merged blocks are removed, and so is the target block when the unit is marked as
                // noise.
                b.id in merged || (b.id == target && unit.isNoise) -> null
                b.id == target -> b.copy(
                    rect = rect, source = unit.src, translated = unit.dst, note = unit.note.ifBlank { null },
                    items = unit.items.ifEmpty { null }, lines = group.size, refined = true,
                )
                else -> b
            }
        }
        // Progress counts blocks rather than units. A target with two merged blocks adds 3, and a
        // noise unit still counts.
        return s.copy(blocks = blocks, refineDone = s.refineDone + group.size)
    }

    fun finishRefine(message: String?) {
        mutableState.value = mutableState.value.copy(refining = false)
        // The notice is sent after refining is cleared, and the erased page is then tried.
        message?.let(::notify)
        applyErasedIfReady()
    }

    /** The erased page replaces the photo once refine has finished with units drawn over it. */
    fun applyErasedIfReady() {
        val erased = pendingErased ?: return
        val s = mutableState.value
        // The erased page waits while refine is running, and it is not shown if no unit was
        // applied. It then stays pending until renew recycles it.
        if (s.refining || s.refineDone == 0) return
        pendingErased = null
        // refined marks that the photo on screen now shows the erased page.
        mutableState.value = s.copy(erased = erased, refined = true)
    }
}

package com.ka1.app.billing

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ka1.app.BuildConfig
import com.ka1.app.ui.screens.KaPage
import com.ka1.app.ui.theme.KaShape
import com.ka1.app.ui.theme.KaType
import com.ka1.app.ui.theme.LocalPalette
import com.ka1.app.vm.AppViewModel
import kotlinx.coroutines.launch

/** Balances by kind and, when the build sells them, the store's products; a purchase counts only once verified. */
@Composable
fun PurchaseScreen(vm: AppViewModel) {
    val p = LocalPalette.current
    val scope = rememberCoroutineScope()
    val user by vm.user.collectAsState()
    var ui by remember { mutableStateOf(BillingUiState()) }
    val on = { event: BillingEvent -> ui = ui.copy(purchaseState = reducePurchaseState(ui.purchaseState, event)) }
    LaunchedEffect(Unit) {
        val ids = BuildConfig.PLAY_PRODUCT_IDS.split(',').map(String::trim).filter(String::isNotEmpty)
        val found = if (BuildConfig.GOOGLE_PURCHASES_ENABLED) PlayBillingStandIn.queryProducts(ids) else emptyList()
        val products = if (isPurchaseEntryAvailable(BuildConfig.GOOGLE_PURCHASES_ENABLED, found)) found else emptyList()
        ui = ui.copy(products = products)
        on(BillingEvent.ProductsLoaded(products))
    }
    val buy = { product: BillingProduct ->
        ui = ui.copy(activeProductId = product.id)
        on(BillingEvent.PurchaseStarted)
        scope.launch {
            val proof = PlayBillingStandIn.purchase(product) ?: return@launch on(BillingEvent.PurchaseFailed("未完成支付"))
            on(BillingEvent.PurchaseTokenReceived)
            val result = PlayBillingStandIn.verify(proof)
            if (purchaseVerificationConfirmed(result.ok, result.user != null)) {
                on(BillingEvent.VerificationSucceeded)
                vm.refreshUsage()
            } else {
                on(BillingEvent.VerificationFailed(result.message))
            }
        }
    }
    val u = user
    KaPage("购买") {
        item {
            when (val s = ui.purchaseState) {
                PurchaseState.Hidden -> Text("当前版本未开通应用内购买，余额不变。", color = p.textMuted, fontSize = KaType.sm)
                PurchaseState.Ready -> Unit
                PurchaseState.Purchasing -> Text("正在打开支付…", color = p.textMuted, fontSize = KaType.sm)
                PurchaseState.Verifying -> Text("正在确认购买…", color = p.textMuted, fontSize = KaType.sm)
                is PurchaseState.Failed -> Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(s.message, Modifier.weight(1f), color = p.danger, fontSize = KaType.sm)
                    TextButton({ on(BillingEvent.DismissFailure(ui.products.isNotEmpty())) }) { Text("知道了", color = p.accent) }
                }
            }
        }
        PurchaseKind.entries.forEach { kind ->
            item(kind.name) {
                Column(Modifier.fillMaxWidth().background(p.cardSurface, KaShape.Tile).padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text(kind.title, color = p.textPrimary, fontSize = KaType.h3)
                    Text(kind.subtitle, color = p.textMuted, fontSize = KaType.xs)
                    val balance = when (kind) {
                        PurchaseKind.CloudTime -> u?.let { "${it.seconds / 60} 分钟" }
                        PurchaseKind.VoiceCharacters -> u?.let { "${it.voiceChars} 字符" }
                        PurchaseKind.ScenePoints -> u?.let { "${it.scenePoints} 译点" }
                    }
                    Text("${kind.balanceTitle}：${balance ?: "登录后查看"}", color = p.textSecondary, fontSize = KaType.sm)
                    productsFor(kind, ui.products).forEach { product ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text("${product.title} · ${product.price}", Modifier.weight(1f), color = p.textPrimary, fontSize = KaType.body)
                            TextButton({ buy(product) }, enabled = ui.purchaseState == PurchaseState.Ready && u != null) { Text("立即购买", color = p.accent) }
                        }
                    }
                }
            }
        }
    }
}

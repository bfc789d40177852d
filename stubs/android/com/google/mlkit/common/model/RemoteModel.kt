// Stands in for ML Kit's com.google.mlkit.common.model.RemoteModel (ML Kit Translate is not served; see RemoteModelManager).
package com.google.mlkit.common.model

/**
 * A model that ML Kit fetches on demand. [modelName] is what [RemoteModelManager] keeps
 * track of, so two models of one type and name are the same model.
 */
abstract class RemoteModel protected constructor(internal val modelName: String) {
    override fun equals(other: Any?): Boolean =
        other != null && other.javaClass == javaClass && (other as RemoteModel).modelName == modelName

    override fun hashCode(): Int = 31 * javaClass.hashCode() + modelName.hashCode()
}

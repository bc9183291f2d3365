package updates

import androidx.lifecycle.LiveData
import core.ModuleType
import org.json.JSONObject

/** The update check with the SDK backend: fetchUpdate asks it, and its answer is posted to lifecycle. */
interface UpdateRequestHandler {
    val lifecycle: LiveData<*>
    val networkState: Int

    suspend fun fetchUpdate(module: ModuleType): JSONObject?
}

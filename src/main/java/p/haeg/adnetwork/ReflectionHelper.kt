package p.haeg.adnetwork

import android.app.Activity
import android.view.View
import android.webkit.WebView
import java.lang.ref.WeakReference
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.util.Collections
import java.util.IdentityHashMap
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Searches an ad object's fields, nearest first, up to a depth (null means 5). Depth 0 is the start
 * object's own fields; each level down follows non-null, non-primitive, non-static fields whose value is
 * not of a platform class (java., javax., android., kotlin., arrays), visiting each object once.
 */
object ReflectionHelper {
    private const val DEFAULT_DEPTH = 5
    private const val RETRY_INTERVAL_MS = 100L
    private const val RETRY_TIMEOUT_MS = 2000L

    private val paths = ConcurrentHashMap<Pair<ReflectionId, Class<*>>, List<Field>>()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    private class Node(val obj: Any, val path: List<Field>)

    /** The first field value that is an instance of cls, with the object holding it. */
    @JvmStatic
    fun <T> findObject(id: ReflectionId, cls: Class<T>, src: Any, md: Int?): FieldRef<T>? =
        search(id, src, md) { _, value -> if (cls.isInstance(value)) cls.cast(value) else null }

    /** The first field value that is an instance of fieldType; null when instance is null. */
    @JvmStatic
    fun findField(reflectionId: ReflectionId, fieldType: Class<*>, instance: Any?, md: Int?): Any? =
        instance?.let { findObject(reflectionId, fieldType, it, md)?.value }

    /** The first field value within md levels of instance that is an instance of cls; null when instance is null. */
    @JvmStatic
    fun <T> find(reflectionId: ReflectionId, cls: Class<T>, instance: Any?, md: Int?): T? =
        instance?.let { findObject(reflectionId, cls, it, md)?.value }

    /** find, handing what it finds to callback now or from findFieldWithCallback's retries. */
    @JvmStatic
    fun <T> find(reflectionId: ReflectionId, cls: Class<T>, instance: Any?, md: Int?, callback: java.util.function.Consumer<T>) =
        findFieldWithCallback(reflectionId, cls, instance, md) { callback.accept(cls.cast(it)) }

    /** find, under the names the Mintegral interstitial handlers call it. */
    @JvmStatic
    fun <T> getFieldValue(reflectionId: ReflectionId, cls: Class<T>, instance: Any?, md: Int?): T? = find(reflectionId, cls, instance, md)

    @JvmStatic
    fun <T> safeCast(reflectionId: ReflectionId, cls: Class<T>, instance: Any?, md: Int?): T? = find(reflectionId, cls, instance, md)

    @JvmStatic
    fun <T> castAndApply(reflectionId: ReflectionId, cls: Class<T>, instance: Any?, md: Int?, callback: java.util.function.Consumer<T>) =
        find(reflectionId, cls, instance, md, callback)

    /** findField under the names the network handlers call it by: the found object, as the caller's type. */
    @JvmStatic
    fun <T> findInstance(reflectionId: ReflectionId, fieldType: Class<T>, instance: Any?, md: Int?): T? =
        instance?.let { findObject(reflectionId, fieldType, it, md)?.value }

    @JvmStatic
    fun <T> createProxy(reflectionId: ReflectionId, fieldType: Class<T>, instance: Any?, md: Int?): T? =
        findInstance(reflectionId, fieldType, instance, md)

    @JvmStatic
    fun <T> findObjectByType(fieldType: Class<T>, instance: Any?, md: Int?): T? =
        findInstance(ReflectionId.UNCACHEABLE, fieldType, instance, md)

    /** Calls callback once: with the first field value that is an instance of cls, or with null when none is found. */
    @JvmStatic
    fun <T> findObject(id: ReflectionId, cls: Class<T>, src: Any?, md: Int?, callback: java.util.function.Consumer<T?>) {
        callback.accept(src?.let { findObject(id, cls, it, md)?.value })
    }

    @JvmStatic
    fun findFieldByType(fieldType: Class<*>, instance: Any?, depth: Int): Any? =
        findField(ReflectionId.UNCACHEABLE, fieldType, instance, depth)

    /** findFieldByType, typed. */
    @JvmStatic
    fun <T> findObjectOfType(fieldType: Class<T>, instance: Any?, depth: Int): T? =
        findFieldByType(fieldType, instance, depth)?.let { fieldType.cast(it) }

    /** The ad object of type returnType within methodIndex levels of adObject, as that type. */
    @JvmStatic
    fun <T> extract(reflectionId: ReflectionId, returnType: Class<T>, adObject: Any?, methodIndex: Int?): T? =
        adObject?.let { findObject(reflectionId, returnType, it, methodIndex)?.value }

    @JvmStatic
    fun <T> createObject(reflectionId: ReflectionId, returnType: Class<T>, adObject: Any?, methodIndex: Int?): T? =
        extract(reflectionId, returnType, adObject, methodIndex)

    @JvmStatic
    fun getObject(reflectionId: ReflectionId, fieldType: Class<*>, instance: Any?, md: Int?): Any? =
        findField(reflectionId, fieldType, instance, md)

    @JvmStatic
    fun castAndRun(reflectionId: ReflectionId, fieldType: Class<*>, instance: Any?, md: Int?, callback: (Any) -> Unit) =
        findFieldWithCallback(reflectionId, fieldType, instance, md, callback)

    @JvmStatic
    fun castView(reflectionId: ReflectionId, targetClass: Class<WebView>, obj: Any?, index: Int?): WebView? =
        findView(reflectionId, targetClass, obj, index)

    @JvmStatic
    fun findByClass(fieldType: Class<*>, instance: Any?, depth: Int): Any? = findFieldByType(fieldType, instance, depth)

    @JvmStatic
    fun findObjectByType(fieldType: Class<*>, instance: Any?, depth: Int): Any? = findFieldByType(fieldType, instance, depth)

    /** The value of the first non-null field named key within md levels of instance (null md: the default depth). */
    @JvmStatic
    fun find(key: String, instance: Any?, md: Int?): Any? =
        instance?.let { search(ReflectionId.UNCACHEABLE, it, md) { field, value -> value.takeIf { field.name == key } }?.value }

    /** The first field value within md levels of instance that is an instance of cls, its path not kept. */
    @JvmStatic
    fun <T> find(cls: Class<T>, instance: Any?, md: Int?): T? = find(ReflectionId.UNCACHEABLE, cls, instance, md)

    @JvmStatic
    fun <T> castTo(id: ReflectionId, targetType: Class<T>, source: Any?, metaData: Int?): T? = find(id, targetType, source, metaData)

    @JvmStatic
    fun <T> resolve(reflectionId: ReflectionId, cls: Class<T>, instance: Any?, md: Int?): T? = find(reflectionId, cls, instance, md)

    @JvmStatic
    fun <T> findAs(reflectionId: ReflectionId, cls: Class<T>, instance: Any?, md: Int?): T? = find(reflectionId, cls, instance, md)

    /**
     * Calls callback once with the first field value that is an instance of fieldType: now, or from a
     * background retry every 100 ms for up to 2 s, holding instance weakly meanwhile.
     */
    @JvmStatic
    fun findFieldWithCallback(reflectionId: ReflectionId, fieldType: Class<*>, instance: Any?, md: Int?, callback: (Any) -> Unit) {
        if (instance == null) return
        val found = findField(reflectionId, fieldType, instance, md)
        if (found != null) {
            callback(found)
            return
        }
        val ref = WeakReference(instance)
        scope.launch {
            try {
                repeat((RETRY_TIMEOUT_MS / RETRY_INTERVAL_MS).toInt()) {
                    delay(RETRY_INTERVAL_MS)
                    val value = findField(reflectionId, fieldType, ref.get() ?: return@launch, md)
                    if (value != null) {
                        callback(value)
                        return@launch
                    }
                }
            } catch (e: Exception) {
                Logger.logException(e)
            }
        }
    }

    /** findFieldWithCallback, typed: the callback gets what was found as returnType. */
    @JvmStatic
    fun <T> extractAsync(reflectionId: ReflectionId, returnType: Class<T>, adObject: Any?, methodIndex: Int?, callback: (T) -> Unit) =
        findFieldWithCallback(reflectionId, returnType, adObject, methodIndex) { callback(returnType.cast(it)) }

    @JvmStatic
    fun <T> getInternalViewData(reflectionId: ReflectionId, returnType: Class<T>, adObject: Any?, methodIndex: Int?, callback: (T) -> Unit) =
        extractAsync(reflectionId, returnType, adObject, methodIndex, callback)

    @JvmStatic
    fun <T> castWithCallback(adReflectionId: ReflectionId, clazz: Class<T>, fromObject: Any?, methodName: Int?, callback: (T) -> Unit) =
        extractAsync(adReflectionId, clazz, fromObject, methodName, callback)

    /** extractAsync, as the Prebid rewarded handler names its arguments. */
    @JvmStatic
    @JvmName("findInstanceOfType")
    fun <T> findInstance(methodId: ReflectionId, targetType: Class<T>, reflectionInstance: Any?, dataForReflection: Int?, callback: (T) -> Unit) =
        extractAsync(methodId, targetType, reflectionInstance, dataForReflection, callback)

    @JvmStatic
    fun <T> findWithCallback(reflectionId: ReflectionId, fieldType: Class<T>, instance: Any?, md: Int?, callback: java.util.function.Consumer<T>) =
        find(reflectionId, fieldType, instance, md, callback)

    @JvmStatic
    fun <T> findByType(fieldType: Class<T>, instance: Any?, md: Int?): T? = findInstance(ReflectionId.UNCACHEABLE, fieldType, instance, md)

    @JvmStatic
    fun <T> findByLookup(reflectionId: ReflectionId, fieldType: Class<T>, instance: Any?, md: Int?): T? =
        findInstance(reflectionId, fieldType, instance, md)

    @JvmStatic
    fun findInstance(id: ReflectionId, adapterClass: Class<*>, obj: Any?, md: Int?, callback: (Any) -> Unit) =
        findFieldWithCallback(id, adapterClass, obj, md, callback)

    @JvmStatic
    fun findInActivity(cls: Class<*>, activity: Activity, md: Int?): Any? =
        findField(ReflectionId.UNCACHEABLE, cls, activity, md)

    /** A WebView among obj's fields within index levels, else, when obj is a view, in its view tree. */
    @JvmStatic
    fun findView(reflectionId: ReflectionId, targetClass: Class<WebView>, obj: Any?, index: Int?): WebView? {
        if (obj == null) return null
        return findField(reflectionId, targetClass, obj, index) as? WebView ?: (obj as? View)?.let { WebViewFinder.find(it) }
    }

    /** The first field value whose class's simple name contains adNetworkNamePart, ignoring case. */
    @JvmStatic
    fun findAdNetworkInstance(sourceAdNetwork: Any, adNetworkNamePart: String, depth: Int): FieldRef<Any>? =
        search(ReflectionId.UNCACHEABLE, sourceAdNetwork, depth) { _, value ->
            value.takeIf { it.javaClass.simpleName.contains(adNetworkNamePart, ignoreCase = true) }
        }

    @JvmStatic
    fun findNetworkAdapter(sourceAdNetwork: Any, adNetworkNamePart: String, depth: Int): FieldRef<Any>? =
        findAdNetworkInstance(sourceAdNetwork, adNetworkNamePart, depth)

    /** Every value within md levels of src that is an instance of cls, held in a field or in a collection or map there. */
    @JvmStatic
    fun <T> findAll(cls: Class<T>, src: Any, md: Int?): Set<T> {
        val found = LinkedHashSet<T>()
        search<Unit>(ReflectionId.UNCACHEABLE, src, md) { _, value ->
            val items = when (value) {
                is Map<*, *> -> value.values
                is Iterable<*> -> value
                else -> listOf(value)
            }
            items.forEach { if (cls.isInstance(it)) found.add(cls.cast(it)) }
            null
        }
        return found
    }

    /**
     * The first non-null result of pick over the fields within md levels of src, with the object holding
     * the field. Unless id is UNCACHEABLE the field path is kept per (id, class of src) and tried first.
     */
    internal fun <R> search(id: ReflectionId, src: Any, md: Int?, pick: (Field, Any) -> R?): FieldRef<R>? {
        try {
            val key = id to src.javaClass
            if (id != ReflectionId.UNCACHEABLE) {
                paths[key]?.let { path -> follow(path, src, pick)?.let { return it } }
            }
            val maxDepth = md ?: DEFAULT_DEPTH
            if (maxDepth < 0) return null
            val queue = ArrayDeque(listOf(Node(src, emptyList())))
            val visited = Collections.newSetFromMap(IdentityHashMap<Any, Boolean>())
            visited.add(src)
            while (queue.isNotEmpty()) {
                val node = queue.removeFirst()
                for (field in fieldsOf(node.obj.javaClass)) {
                    val value = field.get(node.obj) ?: continue
                    val path = node.path + field
                    val picked = pick(field, value)
                    if (picked != null) {
                        if (id != ReflectionId.UNCACHEABLE) paths[key] = path
                        return FieldRef(picked, node.obj)
                    }
                    if (path.size <= maxDepth && !isPlatformClass(value.javaClass) && visited.add(value)) {
                        queue.addLast(Node(value, path))
                    }
                }
            }
        } catch (e: Exception) {
            Logger.logException(e)
        } catch (e: LinkageError) {
            Logger.logException(e)
        }
        return null
    }

    private fun <R> follow(path: List<Field>, src: Any, pick: (Field, Any) -> R?): FieldRef<R>? {
        var target = src
        for ((i, field) in path.withIndex()) {
            if (!field.declaringClass.isInstance(target)) return null
            val value = field.get(target) ?: return null
            if (i == path.lastIndex) return pick(field, value)?.let { FieldRef(it, target) }
            target = value
        }
        return null
    }

    private fun fieldsOf(start: Class<*>): List<Field> {
        val fields = ArrayList<Field>()
        var type: Class<*>? = start
        while (type != null && !isPlatformClass(type)) {
            for (field in type.declaredFields) {
                if (!Modifier.isStatic(field.modifiers) && !field.type.isPrimitive) {
                    field.isAccessible = true
                    fields.add(field)
                }
            }
            type = type.superclass
        }
        return fields
    }

    private fun isPlatformClass(type: Class<*>): Boolean {
        val name = type.name
        return type.isArray || name.startsWith("java.") || name.startsWith("javax.") ||
            name.startsWith("android.") || name.startsWith("kotlin.")
    }
}

/** find, under the name and argument names a provider gives it for the ad view it casts out of a mediator's. */
fun <T> ReflectionHelper.castView(adReflectionId: ReflectionId, clazz: Class<T>, fromObject: Any?, methodName: Int?): T? =
    find(adReflectionId, clazz, fromObject, methodName)

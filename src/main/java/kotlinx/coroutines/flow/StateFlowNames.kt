package kotlinx.coroutines.flow

/** The obfuscated name of kotlinx.coroutines' StateFlow in the TV-API files. */
typealias m0_2<T> = StateFlow<T>

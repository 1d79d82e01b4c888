package app.norvator.tv.norvator.model.common

/** The kind of network the device is on. */
enum class ConnectionType { NONE, WIFI, MOBILE, ETHERNET, OTHER }

package app.norvator.tv.norvator.model.login

/** A pairing code to confirm on another device. */
class PairHash(val hash: String = "")

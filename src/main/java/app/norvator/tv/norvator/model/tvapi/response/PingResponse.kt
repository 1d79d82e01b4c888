/*
 * Holds the single integer value nextAfter from a ping reply, with no other fields or logic.
 */
package app.norvator.tv.norvator.model.tvapi.response

class PingResponse(val nextAfter: Int)

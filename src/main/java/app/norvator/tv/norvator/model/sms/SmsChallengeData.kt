/*
 * Pairs an msisdn with its smsCode as one immutable value that compares by content.
 */
package app.norvator.tv.norvator.model.sms

data class SmsChallengeData(val msisdn: String, val smsCode: String)

/*
 * Holds one answer's fields, all kept as strings.
 */
package com.jalderix.MakeEasy.model

class Answer(val nid: String, val question: String, val date: String, val details: String, val type: String, val creator: String)

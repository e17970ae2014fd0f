/*
 * Holds one user's fields; balance and status are strings.
 */
package com.jalderix.MakeEasy.model

class User(val id: String, val device: String, val name: String, val balance: String, val app: String, val status: String)

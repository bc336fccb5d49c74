/*
 * Turns an existing SabianUser into a SabianAdmin. The no-argument superclass constructor runs
 * first, then the init block copies the given user's identity, contact, photo, company and route
 * fields onto the new object.
 */
package com.nortatra.uwanjani.admin.structures

import com.nortatra.uwanjani.structures.SabianUser

class SabianAdmin(user: SabianUser) : SabianUser(){

    init {
        initDetailsFromUser(user)
    }

    private fun initDetailsFromUser(user: SabianUser) {
        firstname = user.firstname
        lastname = user.lastname
        email = user.email
        DBID = user.DBID
        photoUriString = user.photoUriString
        photo = user.photo
        idnumber = user.idnumber
        companyID = user.companyID
        routes = user.routes
        names = user.names
        UserID = user.UserID
    }
}

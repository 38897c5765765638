// Interim: the login configuration holds one of these; the real interface
// (LocalizedStringContainer.kt, issue 18) can't compile yet. Delete this file when that one joins.
package com.pridalio.android.gamebase.localization

interface LocalizedStringContainer

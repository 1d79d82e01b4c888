package app.norvator.tv.norvator.ds.base

import androidx.appcompat.app.AppCompatActivity

/** Base of the screens that host a page of their own (web views, forms). */
abstract class HostActivity : AppCompatActivity()

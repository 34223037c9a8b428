/*
 * Fragment base that logs debug lines tagged with the concrete subclass's simple name.
 */
package com.ss.common.base

import androidx.fragment.app.Fragment
import com.ss.common.Logger

abstract class BaseFragment : Fragment() {
    fun log(msg: String) = Logger.d(javaClass.simpleName, msg)
}

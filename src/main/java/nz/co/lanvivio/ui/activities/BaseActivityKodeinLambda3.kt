/*
 * Wraps a function that supplies Kodein and forwards every invoke to it.
 */
package nz.co.lanvivio.ui.activities

import com.github.salomonbrys.kodein.Kodein

public class BaseActivityKodeinLambda3(private val provider: () -> Kodein) : () -> Kodein {
    override fun invoke(): Kodein = provider()
}

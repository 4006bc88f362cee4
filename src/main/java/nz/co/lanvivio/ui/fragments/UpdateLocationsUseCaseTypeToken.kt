/*
 * Declares a Kodein type token for UseCase<Void, Void> lookups.
 */
package nz.co.lanvivio.ui.fragments

import com.github.salomonbrys.kodein.TypeToken
import nz.co.lanvivio.infrastructure.interactors.base.UseCase

class UpdateLocationsUseCaseTypeToken : TypeToken<UseCase<Void, Void>>()

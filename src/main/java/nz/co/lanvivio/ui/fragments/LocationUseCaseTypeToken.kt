/*
 * Captures UseCase<String, LocationViewModel> with its type arguments kept, for Kodein binding
 * lookups.
 */
package nz.co.lanvivio.ui.fragments

import com.github.salomonbrys.kodein.TypeToken

import nz.co.lanvivio.infrastructure.data.view.LocationViewModel
import nz.co.lanvivio.infrastructure.interactors.base.UseCase

class LocationUseCaseTypeToken : TypeToken<UseCase<String, LocationViewModel>>()

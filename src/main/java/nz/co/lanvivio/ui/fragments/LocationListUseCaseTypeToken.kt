/*
 * Captures UseCase<Void, List<LocationViewModel>> with its type arguments, so Kodein can bind and
 * find it.
 */
package nz.co.lanvivio.ui.fragments

import com.github.salomonbrys.kodein.TypeToken

import nz.co.lanvivio.infrastructure.data.view.LocationViewModel
import nz.co.lanvivio.infrastructure.interactors.base.UseCase

class LocationListUseCaseTypeToken : TypeToken<UseCase<Void, List<LocationViewModel>>>()

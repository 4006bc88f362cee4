/*
 * Captures UseCase<Void, ArrayList<OurBloodCentreViewModel>> with its type arguments, which
 * erasure would otherwise drop, for Kodein lookups.
 */
package nz.co.lanvivio.ui.fragments

import com.github.salomonbrys.kodein.TypeToken

import java.util.ArrayList

import nz.co.lanvivio.infrastructure.data.view.OurBloodCentreViewModel
import nz.co.lanvivio.infrastructure.interactors.base.UseCase

class OurBloodCentreUseCaseTypeToken : TypeToken<UseCase<Void,
        ArrayList<OurBloodCentreViewModel>>>()

/*
 * Captures the type of a NetworkUseCase with Void input and an ArrayList of Int.
 */
package nz.co.lanvivio.ui.fragments

import com.github.salomonbrys.kodein.TypeToken

import java.util.ArrayList

import nz.co.lanvivio.infrastructure.interactors.base.NetworkUseCase

class IntegerListUseCaseToken: TypeToken<NetworkUseCase<Void, ArrayList<Int>>>()

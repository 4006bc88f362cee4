/*
 * Captures UseCase<Void, Void>, the same generic type that VoidUseCaseTypeToken holds.
 */
package nz.co.lanvivio.ui.fragments

import com.github.salomonbrys.kodein.TypeToken

import nz.co.lanvivio.infrastructure.interactors.base.UseCase

class VoidToVoidUseCaseTypeToken : TypeToken<UseCase<Void, Void>>()

/*
 * Draws and handles input for a marketplace shop block's screen in two layouts chosen by isOwner:
 * an owner view with a tabbed warehouse grid, pages of four listing cards and a currency panel,
 * and a customer view with a two-by-two card grid in bundle or browse mode. Input moves through
 * activeOverlay: an owner right-clicks a slot, opens the price overlay from an empty card and
 * confirms, and confirmListing sends the listing; a customer picks a card or the bundle button and
 * confirmPurchase sends the buy. Card geometry is recomputed separately in the draw, tooltip,
 * click and scroll code, so a layout change must be mirrored in each.
 */
package com.telverel.client;

import com.telverel.block.entity.MarketplaceShopBlockEntity;
import com.telverel.inventory.MarketplaceShopMenu;
import com.telverel.network.MarketplacePackets;
import com.rpgwarehouse.storage.client.ClientAveragePriceCache;
import com.rpgwarehouse.storage.client.ClientCurrencyCache;
import com.rpgwarehouse.storage.client.WarehouseTheme;
import com.rpgwarehouse.storage.config.ModConfig;

import dev.architectury.networking.NetworkManager;

import io.netty.buffer.Unpooled;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.NotNull;

public class MarketplaceShopScreen extends AbstractContainerScreen<MarketplaceShopMenu> {

    /**
     * Held only so m_280003_ can draw its display name above the player's inventory rows in the
     * owner layout.
     */
    private final Inventory playerInventory;
    /**
     * Holding area for the menu's slots during a frame with an overlay open: the render override
     * moves them here before the inherited drawing and puts them back right after, so this list is
     * empty again between frames.
     */
    private final List<Slot> tempSlots = new ArrayList<>();

    private int activeOverlay = 0; // 0: None, 1: Set Price, 2: Confirm Listing, 3: Confirm Purchase
    /**
     * Shop listing slot the current overlay acts on, or -1 for none. openListingSetup and
     * openConfirmPurchase set it, cancelOverlay resets it, and confirmListing and confirmPurchase
     * do nothing while it is -1.
     */
    private int selectedShopSlot = -1;
    /**
     * Slot picked by an owner's right-click; it can be a warehouse slot or one of the player's
     * inventory slots. cancelOverlay leaves it set so the owner can try another price, and only
     * confirmListing clears it, after sending.
     */
    private Slot selectedWarehouseSlot = null;

    /**
     * Price text for the listing overlay. Typed characters reach it through m_5534_, which passes
     * digits only, and the nine-character limit set in m_7856_ keeps a digit string far below
     * Long.MAX_VALUE.
     */
    private EditBox priceInput;
    /**
     * Created only for owners, so code that touches it checks isOwner or null first.
     */
    private Button btnAutoRefillToggle;
    /**
     * Zero-based page of owner listing cards; page p covers listing slots 4p to 4p + 3, so page 2
     * shows slots 8 to 11.
     */
    private int ownerPage = 0;
    private Button btnPrevPage;
    private Button btnNextPage;

    private EditBox browseSearchField;
    /**
     * Browse grid scroll counted in rows of two cards: the first card shown is entry 2 ×
     * browseScrollIndex of the filtered list. It resets to 0 whenever the search text changes and
     * is pulled down during drawing if the list shrinks.
     */
    private int browseScrollIndex = 0;

    /**
     * Same row-based scroll for the bundle grid, which lists every active slot with no filtering.
     */
    private int bundleScrollIndex = 0;

    /**
     * Index of the leftmost tab shown in the owner's tab strip; the arrows move it by one, from 0
     * up to the point where the last unlocked tab is in view.
     */
    private int tabScrollOffset = 0;
    private final int maxVisibleTabs;
    /**
     * Width of the warehouse panel: 16 px of margin plus 18 px per slot column, so 9 columns give
     * 16 + 162 = 178.
     */
    private final int warehouseWidth;

    /**
     * Currency key sent with a new listing. openListingSetup replaces this starting value with the
     * first entry of getCurrencyTypes, and the dropdown can change it after that.
     */
    private String selectedCurrency = "c";
    /**
     * While true, the price overlay draws the currency list and the next click goes to the list,
     * either picking an entry or just closing it.
     */
    private boolean currencyDropdownOpen = false;

    public MarketplaceShopScreen(MarketplaceShopMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.playerInventory = playerInventory;
        this.warehouseWidth = 16 + menu.columns * 18;
        // Fits about one tab per 38 px of grid width, but never fewer than 1. For 9 columns, 162 /
        // 38 = 4 tabs; for 5 columns, 90 / 38 = 2, as a third would run past the right arrow.
        this.maxVisibleTabs = Math.max(1, (menu.columns * 18) / 38);
        // An owner gets the warehouse panel with a 240 px listing panel to its right, and a height
        // of 116 plus 18 per row: 9 columns and 6 rows give 418 by 224. Customers get a fixed 240
        // by 216 panel with no warehouse.
        if (menu.isOwner) {
            this.f_97726_ = this.warehouseWidth + 240;
            this.f_97727_ = 116 + (menu.rows * 18);
        } else {
            this.f_97726_ = 240;
            this.f_97727_ = 216;
        }
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // x and y are read after the call to super, which has set the screen's top-left position
        // for the current window size by then, so the widgets below land on the panel.
        int x = this.f_97735_;
        int y = this.f_97736_;

        // The price box is created at 0,0, hidden unless the price overlay is open. renderOverlays
        // moves it into the price overlay each frame, and openListingSetup makes it visible. A
        // resize runs init again, so the box keeps the text the overlays still parse.
        String price = priceInput == null ? "" : priceInput.m_94155_();
        priceInput = new EditBox(this.f_96547_, 0, 0, 80, 12, Component.m_237115_("telverel.gui.price_placeholder"));
        priceInput.m_94199_(9);
        priceInput.m_94182_(true);
        priceInput.m_94144_(price);
        // The box is shown again only if the price overlay was already open when this ran, so a
        // resize in the middle of entering a price leaves it usable.
        priceInput.m_94194_(activeOverlay == 1);
        // It is drawn by hand in renderOverlays, after the dimmed backdrop and at the overlay's
        // position, rather than with the other widgets.
        this.m_7787_(priceInput);

        // Initialize Browse Mode Search Field
        browseSearchField = new EditBox(this.f_96547_, x + 10, y + 16, 220, 12, Component.m_237113_("Search..."));
        browseSearchField.m_94199_(32);
        browseSearchField.m_94182_(true);
        // The field starts empty and hidden on each run of m_7856_, so a resize clears any search;
        // renderCustomerShopListings decides each frame whether it shows.
        browseSearchField.m_94144_("");
        browseSearchField.m_94194_(false);
        this.m_142416_(browseSearchField);

        // Owner-only buttons sit on the listing panel 56 px above the bottom edge; these offsets
        // use f_97727_, which the constructor has already set.
        if (this.f_97732_.isOwner) {
            // A missing block entity reads as off.
            boolean autoRefill =
                this.f_97732_.shopBlockEntity != null && this.f_97732_.shopBlockEntity.isAutoRefill();
            String refillStatus =
                autoRefill
                    ? Component.m_237115_("telverel.gui.on").getString()
                    : Component.m_237115_("telverel.gui.off").getString();
            this.btnAutoRefillToggle = Button.m_253074_(
                Component.m_237110_("telverel.gui.auto_refill", refillStatus), (b) ->
                this.toggleAutoRefill()
            )
                .m_252987_(x + warehouseWidth + 10, y + this.f_97727_ - 56, 110, 14)
                .m_253136_();
            this.m_142416_(this.btnAutoRefillToggle);

            // The page buttons only change ownerPage, and the next frame draws the new page. Their
            // visibility and enabled state are set again by the render override on each frame.
            this.btnPrevPage = Button.m_253074_(Component.m_237113_("<"), (b) -> {
                if (this.ownerPage > 0) this.ownerPage--;
            })
                .m_252987_(x + warehouseWidth + 130, y + this.f_97727_ - 56, 14, 14)
                .m_253136_();

            this.btnNextPage = Button.m_253074_(Component.m_237113_(">"), (b) -> {
                // Page count rounds up over four cards per page: a limit of 10 listings gives (9 /
                // 4) + 1 = 3 pages, and a limit of 4 gives 1.
                int maxPages = ((this.f_97732_.maxMarketplaceListingsPerShop - 1) / 4) + 1;
                if (this.ownerPage < maxPages - 1) this.ownerPage++;
            })
                .m_252987_(x + warehouseWidth + 210, y + this.f_97727_ - 56, 14, 14)
                .m_253136_();

            this.m_142416_(this.btnPrevPage);
            this.m_142416_(this.btnNextPage);
        }
    }

    /**
     * Sends the flipped auto-refill flag for this shop, then flips the local block entity's flag
     * and relabels the button at once, so a second press before any server update still reads the
     * new value. With no block entity the press does nothing.
     */
    private void toggleAutoRefill() {
        if (this.f_97732_.shopBlockEntity != null) {
            boolean next = !this.f_97732_.shopBlockEntity.isAutoRefill();
            // Packet body is the shop position followed by the new flag; the receiving side has to
            // read them in that order.
            FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
            buf.m_130064_(this.f_97732_.shopPos);
            buf.writeBoolean(next);
            NetworkManager.sendToServer(MarketplacePackets.TOGGLE_AUTO_REFILL, buf);
            this.f_97732_.shopBlockEntity.setAutoRefill(next);
            String nextStatus =
                next
                    ? Component.m_237115_("telverel.gui.on").getString()
                    : Component.m_237115_("telverel.gui.off").getString();
            this.btnAutoRefillToggle.m_93666_(
                Component.m_237110_("telverel.gui.auto_refill", nextStatus)
            );
        }
    }

    /**
     * Opens the price overlay for an empty listing slot. It needs a selected slot that still holds
     * items, checked now because the slot's contents can change after the right-click; otherwise
     * it tells the player in chat and the overlay stays closed.
     */
    private void openListingSetup(int shopSlot) {
        if (
            this.selectedWarehouseSlot == null ||
            this.selectedWarehouseSlot.m_7993_().m_41619_()
        ) {
            Minecraft.m_91087_().f_91074_.m_213846_(
                Component.m_237115_("telverel.message.select_item_first")
            );
            return;
        }
        this.selectedShopSlot = shopSlot;
        this.activeOverlay = 1;
        // Clears any price left from an earlier attempt.
        priceInput.m_94144_("");
        priceInput.m_94194_(true);

        // The currency choice restarts at the first available type for each new listing, and a
        // dropdown left open is closed.
        List<String> list = this.getCurrencyTypes();
        this.selectedCurrency = list.get(0);
        this.currencyDropdownOpen = false;
    }

    /**
     * Moves from the price overlay to the confirmation overlay only when the text parses as a
     * positive long; empty text, zero, or anything Long.parseLong rejects keeps the price overlay
     * open with no message.
     */
    private void openConfirmListing() {
        long price;
        try {
            price = Long.parseLong(priceInput.m_94155_());
        } catch (NumberFormatException e) {
            return;
        }
        if (price <= 0) return;
        // Hiding the box also stops it being drawn; its text stays, because renderOverlays and
        // confirmListing parse it again.
        priceInput.m_94194_(false);
        this.activeOverlay = 2;
    }

    /**
     * Opens the purchase confirmation only for a slot the block entity reports active; an inactive
     * slot or a missing block entity makes the click do nothing.
     */
    private void openConfirmPurchase(int shopSlot) {
        if (
            this.f_97732_.shopBlockEntity == null ||
            !this.f_97732_.shopBlockEntity.isSlotActive(shopSlot)
        ) return;
        this.selectedShopSlot = shopSlot;
        this.activeOverlay = 3;
    }

    /**
     * Sends the listing built from the selected slot, price and currency, then closes the overlay.
     */
    private void confirmListing() {
        if (this.selectedShopSlot == -1 || this.selectedWarehouseSlot == null) return;

        // Parsed with no guard: overlay 2 is reached only after openConfirmListing parsed the same
        // text, and keys and characters reach the box only while overlay 1 is open, so the text
        // can't have changed since.
        long price = Long.parseLong(priceInput.m_94155_());
        // Menu slot indexes at or above totalWarehouseSlots are the player's inventory, the same
        // split the background drawing uses; with 54 warehouse slots, menu slot 60 gives true.
        boolean isFromInventory =
            this.selectedWarehouseSlot.f_40219_ >= this.f_97732_.totalWarehouseSlots;

        // Field order is position, listing slot, active tab, the selected slot's m_150661_ value,
        // price, currency string and the inventory flag; the receiving side must read them in the
        // same order.
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.m_130064_(this.f_97732_.shopPos);
        buf.writeInt(this.selectedShopSlot);
        buf.writeInt(this.f_97732_.activeTab);
        buf.writeInt(this.selectedWarehouseSlot.m_150661_());
        buf.writeLong(price);
        buf.m_130070_(this.selectedCurrency);
        buf.writeBoolean(isFromInventory);

        NetworkManager.sendToServer(MarketplacePackets.SET_SHOP_LISTING, buf);
        // cancelOverlay runs first and the selection is cleared after, so the next listing needs a
        // fresh right-click.
        cancelOverlay();
        this.selectedWarehouseSlot = null;
    }

    /**
     * Asks the server to buy the selected listing slot and closes the overlay straight away; no
     * result is waited for here.
     */
    private void confirmPurchase() {
        if (this.selectedShopSlot == -1) return;
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.m_130064_(this.f_97732_.shopPos);
        buf.writeInt(this.selectedShopSlot);
        NetworkManager.sendToServer(MarketplacePackets.CUSTOMER_BUY, buf);
        cancelOverlay();
    }

    /**
     * Shared exit for all three overlays: back to no overlay and no listing slot, price box
     * hidden, dropdown closed. The selected warehouse slot is left as it is.
     */
    private void cancelOverlay() {
        this.activeOverlay = 0;
        this.selectedShopSlot = -1;
        priceInput.m_94194_(false);
        this.currencyDropdownOpen = false;
    }

    /**
     * Builds a new list on each call: the currency groups the player holds balances in, else the
     * configured currency groups, else just "c", so the list is never empty and openListingSetup
     * can always take entry 0. The dropdown's drawing and click code each call it, so they agree
     * while the caches stay unchanged.
     */
    private List<String> getCurrencyTypes() {
        List<String> list = new ArrayList<>(
            ClientCurrencyCache.getBalances().keySet()
        );
        if (list.isEmpty()) list.addAll(
            ModConfig.get().currencyGroups.keySet()
        );
        if (list.isEmpty()) list.add("c");
        return list;
    }

    /**
     * Sends an unlist request for one slot with no confirmation step; the card keeps showing the
     * listing until the block entity reports the slot inactive.
     */
    private void removeListing(int shopSlot) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.m_130064_(this.f_97732_.shopPos);
        buf.writeInt(shopSlot);
        NetworkManager.sendToServer(MarketplacePackets.REMOVE_SHOP_LISTING, buf);
    }

    /**
     * While an overlay is open the menu's slots are taken out of its list for the inherited
     * drawing, so no slot items or slot highlights show under the overlay, and they are put back
     * before anything else reads the list. The overlay is drawn last, over everything.
     */
    @Override
    public void m_88315_(@NotNull GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        if (activeOverlay != 0) {
            tempSlots.addAll(this.f_97732_.f_38839_);
            this.f_97732_.f_38839_.clear();
        }
        this.m_280273_(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        if (activeOverlay != 0) {
            this.f_97732_.f_38839_.addAll(tempSlots);
            tempSlots.clear();
        }
        // The selection highlight comes after the inherited pass so it lies over the slot's item;
        // slot positions are relative to the panel, hence the f_97735_ and f_97736_ offsets.
        if (this.f_97732_.isOwner && selectedWarehouseSlot != null) {
            int sx = this.f_97735_ + selectedWarehouseSlot.f_40220_;
            int sy = this.f_97736_ + selectedWarehouseSlot.f_40221_;
            guiGraphics.m_280509_(sx, sy, sx + 16, sy + 16, 0x4000FFFF);
        }
        // m_280072_ is called by hand here, after the highlight, so tooltips draw over it; the
        // override returns at once while an overlay is open.
        this.m_280072_(guiGraphics, mouseX, mouseY);

        // These visibility flags are read by the widget drawing inside the inherited pass, which
        // already ran this frame, so a change shows from the next frame; meanwhile the dimmed
        // backdrop covers the buttons.
        if (this.f_97732_.isOwner && this.btnAutoRefillToggle != null) {
            this.btnAutoRefillToggle.f_93624_ = (activeOverlay == 0);
        }

        if (this.f_97732_.isOwner && this.btnPrevPage != null && this.btnNextPage != null) {
            // Page buttons show only with more than one page, and each is disabled at its end of
            // the range: with 3 pages, next is disabled on page index 2 and previous on page index
            // 0.
            int maxPages = ((this.f_97732_.maxMarketplaceListingsPerShop - 1) / 4) + 1;
            this.btnPrevPage.f_93624_ = (activeOverlay == 0 && maxPages > 1);
            this.btnPrevPage.f_93623_ = (ownerPage > 0);
            this.btnNextPage.f_93624_ = (activeOverlay == 0 && maxPages > 1);
            this.btnNextPage.f_93623_ = (ownerPage < maxPages - 1);
        }

        if (activeOverlay != 0) {
            renderOverlays(guiGraphics, mouseX, mouseY, partialTick);
        }
    }

    /**
     * Draws panels, slot frames and cards behind the items. For owners, frames are drawn for menu
     * indexes below totalWarehouseSlots + 36, the warehouse plus the 36 player inventory slots,
     * and the tab strip comes after both panels so the active tab can paint over the panel's top
     * border.
     */
    @Override
    protected void m_7286_(@NotNull GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        int x = this.f_97735_;
        int y = this.f_97736_;

        if (this.f_97732_.isOwner) {
            drawMinecraftPanel(guiGraphics, x, y, warehouseWidth, this.f_97727_);
            for (Slot slot : this.f_97732_.f_38839_) {
                if (slot.f_40219_ < this.f_97732_.totalWarehouseSlots + 36) {
                    drawMinecraftSlot(guiGraphics, x + slot.f_40220_ - 1, y + slot.f_40221_ - 1);
                }
            }

            drawMinecraftPanel(guiGraphics, x + warehouseWidth, y, 240, this.f_97727_);
            renderLeftWarehouseTabs(guiGraphics);

            for (Slot slot : this.f_97732_.f_38839_) {
                if (slot.f_40219_ < this.f_97732_.totalWarehouseSlots) {
                    // Locks are looked up by "tab:slot" keys, such as "2:17" for slot 17 on tab 2,
                    // so an index counts as locked only on the tab it was locked on; a marker
                    // glyph is drawn over each locked slot.
                    String key = this.f_97732_.activeTab + ":" + slot.f_40219_;
                    if (this.f_97732_.clientLockedSlots.containsKey(key)) {
                        int sx = x + slot.f_40220_;
                        int sy = y + slot.f_40221_;
                        guiGraphics.m_280509_(sx, sy, sx + 16, sy + 16, 0x90000000);
                        guiGraphics.m_280056_(this.f_96547_, "\ud83d\udd12", sx + 4, sy + 4, 0xFFFFFFFF, true);
                    }
                }
            }
            renderOwnerShopListings(guiGraphics, mouseX, mouseY);
            renderSideCurrencyTab(guiGraphics, mouseX, mouseY);
        } else {
            drawMinecraftPanel(guiGraphics, x, y, this.f_97726_, this.f_97727_);
            // Customers get a frame for every menu slot.
            for (Slot slot : this.f_97732_.f_38839_) {
                drawMinecraftSlot(guiGraphics, x + slot.f_40220_ - 1, y + slot.f_40221_ - 1);
            }
            renderCustomerShopListings(guiGraphics, mouseX, mouseY);
        }
    }

    /**
     * Draws the tab strip 14 px above the warehouse panel: a left arrow, up to maxVisibleTabs tabs
     * from tabScrollOffset spaced 36 px apart, and a right arrow at the panel's right edge. An
     * arrow is drawn disabled when it cannot move the strip, matching the checks in m_6375_.
     */
    private void renderLeftWarehouseTabs(GuiGraphics guiGraphics) {
        int tabStartX = this.f_97735_ + 20;
        int tabY = this.f_97736_ - 14;

        boolean canScrollLeft = tabScrollOffset > 0;
        drawMinecraftButton(guiGraphics, this.f_97735_ + 6, tabY, 12, 12, canScrollLeft);
        guiGraphics.m_280137_(
            this.f_96547_,
            "<",
            this.f_97735_ + 12,
            tabY + 2,
            canScrollLeft ? 0xFFFFFF : 0x7A7A7A
        );

        // With 6 unlocked tabs, 4 visible and an offset of 3, min(6 - 3, 4) = 3 tabs show: indexes
        // 3, 4 and 5.
        int visibleCount = Math.min(
            this.f_97732_.unlockedTabs - tabScrollOffset,
            this.maxVisibleTabs
        );
        for (int i = 0; i < visibleCount; i++) {
            int tIndex = tabScrollOffset + i;
            int tx = tabStartX + (i * 36);
            boolean active = (tIndex == this.f_97732_.activeTab);

            drawMinecraftTab(guiGraphics, tx, tabY, 34, 14, active);
            String name = this.f_97732_.tabNames[tIndex];
            // An unnamed tab falls back to a translated default with a 1-based number, so index 0
            // shows as tab 1.
            if (name == null) name = Component.m_237110_(
                "rpgwarehouse.gui.tab_default",
                tIndex + 1
            ).getString();
            // Names over five characters keep four and gain "..": "Storage" becomes "Stor..",
            // while "Tools" stays whole.
            if (name.length() > 5) name = name.substring(0, 4) + "..";
            // The active tab's label sits 2 px higher, because drawMinecraftTab starts an active
            // tab's body 2 px above an inactive one.
            guiGraphics.m_280137_(
                this.f_96547_,
                name,
                tx + 17,
                tabY + (active ? 3 : 5),
                active ? WarehouseTheme.activeTheme.textActiveColor : WarehouseTheme.activeTheme.textInactiveColor
            );
        }

        int rightArrowX = this.f_97735_ + warehouseWidth - 18;
        // The right arrow is live while tabs remain past the visible window: an offset of 2 with 4
        // visible and 6 unlocked gives 2 + 4 < 6, which is false, so it is disabled.
        boolean canScrollRight =
            tabScrollOffset + this.maxVisibleTabs < this.f_97732_.unlockedTabs;
        drawMinecraftButton(guiGraphics, rightArrowX, tabY, 12, 12, canScrollRight);
        guiGraphics.m_280137_(
            this.f_96547_,
            ">",
            rightArrowX + 6,
            tabY + 2,
            canScrollRight ? 0xFFFFFF : 0x7A7A7A
        );
    }

    /**
     * Draws the four cards of ownerPage in a two-by-two grid on the listing panel; each card shows
     * either the listed item with price, quantity and an unlist button, or an empty label and a
     * list button. The button rectangles match the ones m_6375_ tests.
     */
    private void renderOwnerShopListings(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int listingPanelX = this.f_97735_ + warehouseWidth;
        int startY = this.f_97736_ + 26;
        MarketplaceShopBlockEntity be = this.f_97732_.shopBlockEntity;
        if (be == null) return;

        int[][] coords = { { 8, 0 }, { 122, 0 }, { 8, 60 }, { 122, 60 } };
        for (int i = 0; i < 4; i++) {
            int slotIdx = (ownerPage * 4) + i;
            // The last page may be partial: with a limit of 10, page 2 draws slots 8 and 9 and
            // stops.
            if (slotIdx >= this.f_97732_.maxMarketplaceListingsPerShop) break;

            int rx = listingPanelX + coords[i][0];
            int ry = startY + coords[i][1];

            guiGraphics.m_280509_(rx, ry, rx + 110, ry + 52, 0x90000000);
            drawOutline(guiGraphics, rx, ry, 110, 52, 0xFF606060);

            // Item, price and currency come from the block entity's cached listing data rather
            // than from any menu slot.
            if (be.isSlotActive(slotIdx)) {
                ItemStack stack = be.getSlotCachedStack(slotIdx);
                long price = be.getSlotPrice(slotIdx);
                String currency = be.getSlotCurrency(slotIdx);

                guiGraphics.m_280203_(stack, rx + 6, ry + 6);
                guiGraphics.m_280370_(this.f_96547_, stack, rx + 6, ry + 6);

                String name = stack.m_41786_().getString();
                // Names over ten characters keep eight and gain "..": "Diamond Sword" becomes
                // "Diamond ..".
                if (name.length() > 10) name = name.substring(0, 8) + "..";
                guiGraphics.m_280056_(this.f_96547_, name, rx + 26, ry + 6, 0xFFFFFF, false);
                guiGraphics.m_280056_(this.f_96547_, price + " " + currency, rx + 26, ry + 16, 0xFFFFA500, false);
                guiGraphics.m_280056_(
                    this.f_96547_,
                    Component.m_237110_("telverel.gui.qty", stack.m_41613_()).getString(),
                    rx + 6,
                    ry + 28,
                    0xBBBBBB,
                    false
                );

                // Unlist button, 40 by 14 at card offset (65, 32), the same rectangle the click
                // handler checks before calling removeListing.
                drawMinecraftButton(guiGraphics, rx + 65, ry + 32, 40, 14, true);
                guiGraphics.m_280653_(
                    this.f_96547_,
                    Component.m_237115_("telverel.gui.unlist"),
                    rx + 85,
                    ry + 35,
                    0xFFFF5555
                );
            } else {
                guiGraphics.m_280653_(
                    this.f_96547_,
                    Component.m_237115_("telverel.gui.empty_slot"),
                    rx + 55,
                    ry + 16,
                    WarehouseTheme.activeTheme.textInactiveColor
                );

                // List button, 70 by 14 at card offset (20, 32), matching the click handler that
                // calls openListingSetup.
                drawMinecraftButton(guiGraphics, rx + 20, ry + 32, 70, 14, true);
                guiGraphics.m_280653_(
                    this.f_96547_,
                    Component.m_237115_("telverel.gui.list_item"),
                    rx + 55,
                    ry + 35,
                    0xFFFFFF
                );
            }
        }

        int maxPages = ((this.f_97732_.maxMarketplaceListingsPerShop - 1) / 4) + 1;
        // The page indicator is drawn only when the limit needs more than one page, placed between
        // the two page buttons.
        if (maxPages > 1) {
            String pageText = String.format("%d/%d", ownerPage + 1, maxPages);
            guiGraphics.m_280137_(
                this.f_96547_,
                pageText,
                listingPanelX + 172,
                this.f_97736_ + this.f_97727_ - 53,
                0xFFFFFF
            );
        }
    }

    /**
     * Draws the customer grid for the block entity's mode. Bundle mode shows every active slot
     * with its stock, then one price taken from slot 0 and a buy button under the grid; browse
     * mode filters the active slots by the search text and gives each card its own price. Both
     * page two rows of two cards at a time.
     */
    private void renderCustomerShopListings(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int x = this.f_97735_;
        int y = this.f_97736_ + 22;
        MarketplaceShopBlockEntity be = this.f_97732_.shopBlockEntity;
        if (be == null) return;

        // Bundle mode has no search, so the field is hidden here each frame; the click and key
        // handlers check its visibility, so hiding it also stops it taking input.
        if (!be.isBrowseMode()) {
            if (browseSearchField != null) {
                browseSearchField.m_94194_(false);
            }

            // ── Case 1: Bundle Mode ──────────────────────────────────────────
            List<Integer> activeSlots = new ArrayList<>();
            // Customer views scan listing slots 0 to 63 whatever maxMarketplaceListingsPerShop is.
            for (int i = 0; i < 64; i++) {
                if (be.isSlotActive(i)) {
                    activeSlots.add(i);
                }
            }

            int visibleRows = 2; // can display 2 rows of 2 columns
            int totalVisible = visibleRows * 2;
            int totalItems = activeSlots.size();
            // Rows round up over two cards and two rows fit: 7 active slots make 4 rows and a
            // maxScroll of 2, while 4 or fewer slots give 0.
            int maxScroll = Math.max(0, (totalItems + 1) / 2 - visibleRows);

            // The scroll is pulled back when listings disappear so the grid can't start past its
            // end; the tooltip and click code read the value as clamped here.
            if (bundleScrollIndex > maxScroll) bundleScrollIndex = maxScroll;

            if (totalItems == 0) {
                guiGraphics.m_280137_(
                    this.f_96547_,
                    Component.m_237115_("telverel.gui.empty").getString(),
                    x + 120,
                    y + 45,
                    WarehouseTheme.activeTheme.textInactiveColor
                );
            } else {
                for (int k = 0; k < totalVisible; k++) {
                    // Card k of the window maps to list entry 2 × scroll + k; at scroll 1 the
                    // window shows entries 2 to 5.
                    int itemIdx = (bundleScrollIndex * 2) + k;
                    if (itemIdx >= totalItems) break;

                    int slotIdx = activeSlots.get(itemIdx);
                    ItemStack stack = be.getSlotCachedStack(slotIdx);

                    int row = k / 2;
                    int col = k % 2;
                    // Columns sit at x + 10 and x + 114 and rows 38 px apart, each card 100 by 36.
                    int cardX = (col == 0) ? x + 10 : x + 114;
                    int cardY = y + (row * 38);

                    // Item Card Background
                    guiGraphics.m_280509_(
                        cardX,
                        cardY,
                        cardX + 100,
                        cardY + 36,
                        0x90000000
                    );
                    drawOutline(guiGraphics, cardX, cardY, 100, 36, 0xFF606060);

                    // Item Image
                    guiGraphics.m_280203_(stack, cardX + 4, cardY + 10);
                    guiGraphics.m_280370_(this.f_96547_, stack, cardX + 4, cardY + 10);

                    // Item Name
                    String name = stack.m_41786_().getString();
                    // The font cuts the name to 68 px of width, and a single dot marks that it was
                    // cut.
                    String truncName = this.f_96547_.m_92834_(name, 68);
                    if (truncName.length() < name.length()) truncName += ".";
                    guiGraphics.m_280056_(this.f_96547_, truncName, cardX + 24, cardY + 4, 0xFFFFFF, false);

                    // Stock Count
                    guiGraphics.m_280056_(
                        this.f_96547_,
                        Component.m_237110_("telverel.gui.stock", stack.m_41613_()).getString(),
                        cardX + 24,
                        cardY + 14,
                        0xBBBBBB,
                        false
                    );

                    // Check hover highlight
                    boolean hovering =
                        mouseX >= cardX &&
                        mouseX <= cardX + 100 &&
                        mouseY >= cardY &&
                        mouseY <= cardY + 36;
                    // The hover tint is left off while an overlay is open.
                    if (hovering && this.activeOverlay == 0) {
                        guiGraphics.m_280509_(cardX, cardY, cardX + 100, cardY + 36, 0x20FFFFFF);
                    }
                }

                // Draw small scrollbar if scrollable
                if (maxScroll > 0) {
                    int scrollbarX = x + 220;
                    int scrollbarY = y;
                    int scrollbarHeight = 74;
                    guiGraphics.m_280509_(
                        scrollbarX,
                        scrollbarY,
                        scrollbarX + 4,
                        scrollbarY + scrollbarHeight,
                        0x40000000
                    );
                    // The thumb shrinks with the row count but not below 10 px: 7 slots give 4
                    // rows and a 148 / 4 = 37 px thumb, and at scroll 1 of 2 its top sits (74 -
                    // 37) × 1 / 2 = 18 px down. This branch runs only when maxScroll is above
                    // zero, so the division has a nonzero divisor.
                    int thumbHeight = Math.max(10, (scrollbarHeight * visibleRows) / ((totalItems + 1) / 2));
                    int thumbY = scrollbarY + ((scrollbarHeight - thumbHeight) * bundleScrollIndex / maxScroll);
                    guiGraphics.m_280509_(
                        scrollbarX,
                        thumbY,
                        scrollbarX + 4,
                        thumbY + thumbHeight,
                        0xFFC6C6C6
                    );
                }
            }

            // Draw price label and Buy button at the bottom
            long price = be.getSlotPrice(0);
            String currency = be.getSlotCurrency(0);
            guiGraphics.m_280614_(
                this.f_96547_,
                Component.m_237110_("telverel.gui.bundle_price", price, currency),
                x + 15,
                y + 102,
                WarehouseTheme.activeTheme.textColor,
                true
            );

            // The buy button is drawn enabled only when some slot is active; the click handler
            // repeats this check before opening the purchase overlay.
            boolean anyActive = false;
            for (int i = 0; i < 64; i++) {
                if (be.isSlotActive(i)) {
                    anyActive = true;
                    break;
                }
            }

            drawMinecraftButton(guiGraphics, x + 125, y + 98, 105, 14, anyActive);
            guiGraphics.m_280653_(
                this.f_96547_,
                Component.m_237115_("telverel.gui.buy_bundle"),
                x + 177,
                y + 101,
                anyActive ? 0xFFFFA500 : 0x7A7A7A
            );
        } else {
            // ── Case 2: Browse Mode ──────────────────────────────────────────
            int activeCount = 0;
            // The search field appears only when more than 8 slots are active, counted before any
            // filtering, so narrowing the search can't hide the field being typed in. It is also
            // hidden while an overlay is open.
            for (int i = 0; i < 64; i++) {
                if (be.isSlotActive(i)) activeCount++;
            }
            boolean showSearch = activeCount > 8;
            if (browseSearchField != null) {
                browseSearchField.m_94194_(showSearch && activeOverlay == 0);
            }

            List<Integer> activeSlots = new ArrayList<>();
            // A slot is listed when it is active, its cached stack is not empty, and its display
            // name contains the search text, compared in lower case; empty search text keeps every
            // such slot.
            String searchText =
                browseSearchField != null ? browseSearchField.m_94155_().toLowerCase() : "";
            for (int i = 0; i < 64; i++) {
                if (be.isSlotActive(i)) {
                    ItemStack stack = be.getSlotCachedStack(i);
                    if (
                        !stack.m_41619_() &&
                        (
                            searchText.isEmpty() ||
                            stack
                                .m_41786_()
                                .getString()
                                .toLowerCase()
                                .contains(searchText)
                        )
                    ) {
                        activeSlots.add(i);
                    }
                }
            }

            // With the search field showing, the grid and its scrollbar move 12 px down to make
            // room; the tooltip and click code apply the same shift.
            int startY = y + (showSearch ? 12 : 0);
            int visibleRows = 2; // 2 rows of 2 columns
            int totalVisible = visibleRows * 2;
            int totalItems = activeSlots.size();
            int maxScroll = Math.max(0, (totalItems + 1) / 2 - visibleRows);

            if (browseScrollIndex > maxScroll) browseScrollIndex = maxScroll;

            if (totalItems == 0) {
                guiGraphics.m_280137_(
                    this.f_96547_,
                    Component.m_237115_("telverel.gui.empty").getString(),
                    x + 120,
                    y + 45,
                    WarehouseTheme.activeTheme.textInactiveColor
                );
            } else {
                for (int k = 0; k < totalVisible; k++) {
                    int itemIdx = (browseScrollIndex * 2) + k;
                    if (itemIdx >= totalItems) break;

                    int slotIdx = activeSlots.get(itemIdx);
                    ItemStack stack = be.getSlotCachedStack(slotIdx);
                    // Unlike bundle mode, each card shows its own slot's price and currency.
                    long price = be.getSlotPrice(slotIdx);
                    String currency = be.getSlotCurrency(slotIdx);

                    int row = k / 2;
                    int col = k % 2;
                    int cardX = (col == 0) ? x + 10 : x + 114;
                    int cardY = startY + (row * 38);

                    // Item Card Background
                    guiGraphics.m_280509_(
                        cardX,
                        cardY,
                        cardX + 100,
                        cardY + 36,
                        0x90000000
                    );
                    drawOutline(guiGraphics, cardX, cardY, 100, 36, 0xFF606060);

                    // Item Image
                    guiGraphics.m_280203_(stack, cardX + 4, cardY + 10);
                    guiGraphics.m_280370_(
                        this.f_96547_,
                        stack,
                        cardX + 4,
                        cardY + 10
                    );

                    // Item Name
                    String name = stack.m_41786_().getString();
                    String truncName = this.f_96547_.m_92834_(name, 68);
                    if (truncName.length() < name.length()) truncName += ".";
                    guiGraphics.m_280056_(
                        this.f_96547_,
                        truncName,
                        cardX + 24,
                        cardY + 4,
                        0xFFFFFF,
                        false
                    );

                    // Meta info
                    guiGraphics.m_280056_(
                        this.f_96547_,
                        Component.m_237110_("telverel.gui.stock", stack.m_41613_()).getString(),
                        cardX + 24,
                        cardY + 14,
                        0xBBBBBB,
                        false
                    );

                    guiGraphics.m_280056_(
                        this.f_96547_,
                        price + " " + currency,
                        cardX + 24,
                        cardY + 24,
                        0xFFFFA500,
                        false
                    );

                    // Hover effect
                    boolean hovering =
                        mouseX >= cardX &&
                        mouseX <= cardX + 100 &&
                        mouseY >= cardY &&
                        mouseY <= cardY + 36;
                    if (hovering && this.activeOverlay == 0) {
                        guiGraphics.m_280509_(cardX, cardY, cardX + 100, cardY + 36, 0x20FFFFFF);
                    }
                }

                // Draw small scrollbar if scrollable
                if (maxScroll > 0) {
                    int scrollbarX = x + 220;
                    int scrollbarY = startY;
                    int scrollbarHeight = 74;
                    guiGraphics.m_280509_(
                        scrollbarX,
                        scrollbarY,
                        scrollbarX + 4,
                        scrollbarY + scrollbarHeight,
                        0x40000000
                    );
                    int thumbHeight = Math.max(
                        10,
                        (scrollbarHeight * visibleRows) / ((totalItems + 1) / 2)
                    );
                    int thumbY =
                        scrollbarY +
                        ((scrollbarHeight - thumbHeight) * browseScrollIndex) /
                        maxScroll;
                    guiGraphics.m_280509_(
                        scrollbarX,
                        thumbY,
                        scrollbarX + 4,
                        thumbY + thumbHeight,
                        0xFFC6C6C6
                    );
                }
            }
        }
    }

    /**
     * Draws the active overlay across the whole screen: a dimmed backdrop, then a 200 by 100 panel
     * centred on the container with its text and buttons. Overlay 1 also places and draws the
     * price box and, when open, the currency list; m_6375_ tests the same offsets from the same
     * centre.
     */
    private void renderOverlays(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // The pose is saved and moved 300 units forward so the overlay draws over items rendered
        // earlier in the frame; the matching pop is at the end.
        guiGraphics.m_280168_().m_85836_();
        guiGraphics.m_280168_().m_252880_(0.0F, 0.0F, 300.0F);
        // Centre of the container minus half the panel: for a customer's 240 by 216 screen, x =
        // f_97735_ + 20 and y = f_97736_ + 58.
        int x = this.f_97735_ + (this.f_97726_ / 2) - 100;
        int y = this.f_97736_ + (this.f_97727_ / 2) - 50;

        guiGraphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xD0000000);

        if (activeOverlay == 1) {
            drawMinecraftPanel(guiGraphics, x, y, 200, 100);
            guiGraphics.m_280653_(
                this.f_96547_,
                Component.m_237115_("telverel.gui.set_shop_price_title"),
                x + 100,
                y + 8,
                WarehouseTheme.activeTheme.textColor
            );

            // selectedWarehouseSlot is set here, because openListingSetup refuses to open this
            // overlay without it and confirmListing clears it only after cancelOverlay has closed
            // the overlay.
            ItemStack stack = selectedWarehouseSlot.m_7993_();
            guiGraphics.m_280203_(stack, x + 15, y + 25);
            guiGraphics.m_280370_(this.f_96547_, stack, x + 15, y + 25);
            guiGraphics.m_280056_(
                this.f_96547_,
                stack.m_41786_().getString(),
                x + 38,
                y + 29,
                WarehouseTheme.activeTheme.textColor,
                false
            );

            // Per item price and currency switch row
            guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("telverel.gui.price_each"), x + 15, y + 52, WarehouseTheme.activeTheme.textColor, false);
            // The price box is moved into the panel and resized on each frame, so it follows the
            // panel after a resize.
            priceInput.m_252865_(x + 80);
            priceInput.m_253211_(y + 50);
            priceInput.m_93674_(50);
            priceInput.m_88315_(guiGraphics, mouseX, mouseY, partialTick);

            // Currency Selection Button & Dropdown
            drawMinecraftButton(guiGraphics, x + 135, y + 50, 50, 12, true);
            guiGraphics.m_280137_(this.f_96547_, this.selectedCurrency, x + 160, y + 52, 0xFFFFFF);

            // Buttons
            drawMinecraftButton(guiGraphics, x + 15, y + 78, 80, 14, true);
            guiGraphics.m_280653_(
                this.f_96547_,
                Component.m_237115_("telverel.gui.next"),
                x + 55,
                y + 81,
                0xFFFFFF
            );

            drawMinecraftButton(guiGraphics, x + 105, y + 78, 80, 14, true);
            guiGraphics.m_280653_(
                this.f_96547_,
                Component.m_237115_("telverel.gui.cancel"),
                x + 145,
                y + 81,
                0xFFFFFF
            );

            // Currency Dropdown Options
            if (this.currencyDropdownOpen) {
                // The list is drawn after the buttons so it covers them; its height is 12 px per
                // currency plus 4, so 3 currencies give a 40 px panel.
                int dropdownX = x + 135;
                int dropdownY = y + 62;
                List<String> currencies = this.getCurrencyTypes();
                int width = 60;
                int itemHeight = 12;
                int height = (currencies.size() * itemHeight) + 4;

                drawMinecraftPanel(guiGraphics, dropdownX, dropdownY, width, height);
                for (int i = 0; i < currencies.size(); i++) {
                    String curr = currencies.get(i);
                    int itemY = dropdownY + 2 + (i * itemHeight);

                    boolean hovering =
                        mouseX >= dropdownX &&
                        mouseX <= dropdownX + width &&
                        mouseY >= itemY &&
                        mouseY <= itemY + itemHeight;
                    guiGraphics.m_280509_(
                        dropdownX + 2,
                        itemY,
                        dropdownX + width - 2,
                        itemY + itemHeight,
                        hovering ? 0xFF5555FF : 0xFFC6C6C6
                    );
                    guiGraphics.m_280056_(
                        this.f_96547_,
                        curr,
                        dropdownX + 6,
                        itemY + 2,
                        hovering ? 0xFFFFFF : 0x303030,
                        false
                    );
                }
            }
        } else if (activeOverlay == 2) {
            drawMinecraftPanel(guiGraphics, x, y, 200, 100);
            guiGraphics.m_280137_(
                this.f_96547_,
                Component.m_237115_("telverel.gui.confirm_listing_title").getString(),
                x + 100,
                y + 8,
                WarehouseTheme.activeTheme.textColor
            );

            ItemStack stack = selectedWarehouseSlot.m_7993_();
            // Same unguarded parse as in confirmListing, relying on the text being unchanged since
            // openConfirmListing accepted it.
            long price = Long.parseLong(priceInput.m_94155_());
            List<Component> text = new ArrayList<>();
            text.add(
                Component.m_237110_(
                    "telverel.gui.confirm_listing_question",
                    stack.m_41786_(),
                    stack.m_41613_()
                )
            );
            text.add(
                Component.m_237110_(
                    "telverel.gui.confirm_listing_price",
                    price,
                    this.selectedCurrency
                )
            );
            text.add(Component.m_237115_("telverel.gui.confirm_listing_pull"));

            for (int i = 0; i < text.size(); i++) {
                guiGraphics.m_280653_(
                    this.f_96547_,
                    text.get(i),
                    x + 100,
                    y + 28 + (i * 12),
                    WarehouseTheme.activeTheme.textColor
                );
            }

            drawMinecraftButton(guiGraphics, x + 15, y + 78, 80, 14, true);
            guiGraphics.m_280653_(
                this.f_96547_,
                Component.m_237115_("telverel.gui.confirm"),
                x + 55,
                y + 81,
                0xFF55FF55
            );

            drawMinecraftButton(guiGraphics, x + 105, y + 78, 80, 14, true);
            guiGraphics.m_280653_(
                this.f_96547_,
                Component.m_237115_("telverel.gui.cancel"),
                x + 145,
                y + 81,
                0xFFFF5555
            );
        } else if (activeOverlay == 3) {
            drawMinecraftPanel(guiGraphics, x, y, 200, 100);
            guiGraphics.m_280137_(
                this.f_96547_,
                Component.m_237115_("telverel.gui.confirm_purchase_title").getString(),
                x + 100,
                y + 8,
                WarehouseTheme.activeTheme.textColor
            );

            MarketplaceShopBlockEntity be = this.f_97732_.shopBlockEntity;
            if (be != null) {
                // In browse mode the overlay describes the chosen slot only while that slot is
                // still active; if it was bought or removed meanwhile, just the title and buttons
                // remain.
                if (be.isBrowseMode()) {
                    if (this.selectedShopSlot != -1 && be.isSlotActive(this.selectedShopSlot)) {
                        ItemStack stack = be.getSlotCachedStack(this.selectedShopSlot);
                        long price = be.getSlotPrice(this.selectedShopSlot);
                        String currency = be.getSlotCurrency(this.selectedShopSlot);

                        List<Component> text = new ArrayList<>();
                        text.add(
                            Component.m_237110_(
                                "telverel.gui.confirm_purchase_item",
                                stack.m_41786_(),
                                stack.m_41613_()
                            )
                        );
                        text.add(
                            Component.m_237110_(
                                "telverel.gui.confirm_purchase_price_item",
                                price,
                                currency
                            )
                        );

                        for (int i = 0; i < text.size(); i++) {
                            guiGraphics.m_280653_(
                                this.f_96547_,
                                text.get(i),
                                x + 100,
                                y + 36 + (i * 12),
                                WarehouseTheme.activeTheme.textColor
                            );
                        }
                    }
                } else {
                    // In bundle mode the overlay shows slot 0's price and the number of active
                    // slots among 0 to 63.
                    long price = be.getSlotPrice(0);
                    String currency = be.getSlotCurrency(0);
                    int activeCount = 0;
                    for (int i = 0; i < 64; i++) {
                        if (be.isSlotActive(i)) activeCount++;
                    }

                    List<Component> text = new ArrayList<>();
                    text.add(
                        Component.m_237115_("telverel.gui.confirm_purchase_bundle")
                    );
                    text.add(
                        Component.m_237110_(
                            "telverel.gui.confirm_purchase_price",
                            price,
                            currency
                        )
                    );
                    // An empty line separates the price from the count, which puts the count line
                    // at y + 64.
                    text.add(Component.m_237113_(""));
                    text.add(
                        Component.m_237110_(
                            "telverel.gui.confirm_purchase_contains",
                            activeCount
                        )
                    );

                    for (int i = 0; i < text.size(); i++) {
                        guiGraphics.m_280653_(
                            this.f_96547_,
                            text.get(i),
                            x + 100,
                            y + 28 + (i * 12),
                            WarehouseTheme.activeTheme.textColor
                        );
                    }
                }
            }

            drawMinecraftButton(guiGraphics, x + 15, y + 78, 80, 14, true);
            guiGraphics.m_280653_(
                this.f_96547_,
                Component.m_237115_("telverel.gui.buy_now"),
                x + 55,
                y + 81,
                0xFF55FF55
            );

            drawMinecraftButton(guiGraphics, x + 105, y + 78, 80, 14, true);
            guiGraphics.m_280653_(
                this.f_96547_,
                Component.m_237115_("telverel.gui.cancel"),
                x + 145,
                y + 81,
                0xFFFF5555
            );
        }
        guiGraphics.m_280168_().m_85849_();
    }

    /**
     * Picks one tooltip by priority and returns after drawing it: the owner's currency rows, then
     * a hovered slot holding an item, then the listing or grid card under the mouse, and last the
     * inherited behaviour. Nothing is shown while an overlay is open.
     */
    @Override
    protected void m_280072_(@NotNull GuiGraphics guiGraphics, int mouseX, int mouseY) {
        if (activeOverlay != 0) return;

        if (this.f_97732_.isOwner) {
            int x = this.f_97735_;
            int y = this.f_97736_;
            Map<String, ClientCurrencyCache.Entry> balances =
                ClientCurrencyCache.getBalances();
            if (!balances.isEmpty()) {
                int tabWidth = 75;
                int rowHeight = 26;
                int tabX = x - tabWidth;
                int tabY = y + 16;

                int idx = 0;
                for (Map.Entry<String, ClientCurrencyCache.Entry>
                    entry : balances.entrySet()) {
                    String groupName = entry.getKey();
                    ClientCurrencyCache.Entry bal = entry.getValue();
                    // Rows are 26 px tall from tabY + 4 and idx grows for every balance entry, the
                    // same counting renderSideCurrencyTab uses, so a hovered row matches the entry
                    // drawn there, blank rows included. Only owners get this tooltip, matching the
                    // side panel.
                    int iy = tabY + 4 + idx * rowHeight;
                    if (
                        mouseX >= tabX &&
                        mouseX <= x &&
                        mouseY >= iy &&
                        mouseY <= iy + rowHeight
                    ) {
                        List<Component> tooltip = new ArrayList<>();
                        tooltip.add(
                            Component.m_237110_(
                                "rpgwarehouse.gui.currency_group",
                                groupName.toUpperCase()
                            )
                        );
                        // Balances are written in full here with locale grouping, while the side
                        // panel shows the shortened form.
                        tooltip.add(
                            Component.m_237110_(
                                "rpgwarehouse.gui.warehouse",
                                formatFullBalance(bal.warehouse)
                            )
                        );
                        tooltip.add(
                            Component.m_237110_(
                                "rpgwarehouse.gui.inventory",
                                formatFullBalance(bal.inventory)
                            )
                        );
                        tooltip.add(
                            Component.m_237110_(
                                "rpgwarehouse.gui.total",
                                formatFullBalance(bal.total())
                            )
                        );
                        guiGraphics.m_280666_(this.f_96547_, tooltip, mouseX, mouseY);
                        return;
                    }
                    idx++;
                }
            }
        }

        // A hovered slot with an item comes before any card tooltip; it gets the standard item
        // tooltip plus the lines added below.
        if (this.f_97734_ != null && this.f_97734_.m_6657_()) {
            ItemStack stack = this.f_97734_.m_7993_();
            List<Component> tooltip = new ArrayList<>(this.m_280553_(stack));

            // For warehouse slots, a slot locked on the active tab adds a line with the reason
            // stored under its "tab:slot" key.
            if (
                this.f_97732_.isOwner &&
                this.f_97734_.f_40219_ < this.f_97732_.totalWarehouseSlots
            ) {
                String key =
                    this.f_97732_.activeTab + ":" + this.f_97734_.f_40219_;
                if (this.f_97732_.clientLockedSlots.containsKey(key)) {
                    String reason = this.f_97732_.clientLockedSlots.get(key);
                    tooltip.add(
                        Component.m_237110_("rpgwarehouse.gui.listed", reason)
                    );
                }
            }

            ClientAveragePriceCache.appendAveragePriceTooltip(stack, tooltip);
            guiGraphics.m_280666_(this.f_96547_, tooltip, mouseX, mouseY);
            return;
        }

        MarketplaceShopBlockEntity be = this.f_97732_.shopBlockEntity;
        if (be != null) {
            // Owner card tooltips cover the whole 110 by 52 card of an active slot, using the same
            // page and offsets as renderOwnerShopListings.
            if (this.f_97732_.isOwner) {
                int listingPanelX = this.f_97735_ + warehouseWidth;
                int startY = this.f_97736_ + 26;
                int[][] coords = { { 8, 0 }, { 122, 0 }, { 8, 60 }, { 122, 60 } };

                for (int i = 0; i < 4; i++) {
                    int slotIdx = (ownerPage * 4) + i;
                    if (slotIdx >= this.f_97732_.maxMarketplaceListingsPerShop) break;

                    int rx = listingPanelX + coords[i][0];
                    int ry = startY + coords[i][1];

                    if (
                        be.isSlotActive(slotIdx) &&
                        mouseX >= rx &&
                        mouseX <= rx + 110 &&
                        mouseY >= ry &&
                        mouseY <= ry + 52
                    ) {
                        ItemStack stack = be.getSlotCachedStack(slotIdx);
                        List<Component> tooltip = new ArrayList<>(
                            this.m_280553_(stack)
                        );
                        tooltip.add(
                            Component.m_237110_(
                                "telverel.gui.shop_price",
                                be.getSlotPrice(slotIdx),
                                be.getSlotCurrency(slotIdx)
                            )
                        );
                        ClientAveragePriceCache.appendAveragePriceTooltip(stack, tooltip);
                        guiGraphics.m_280666_(this.f_96547_, tooltip, mouseX, mouseY);
                        return;
                    }
                }
            } else if (be.isBrowseMode()) {
                // Browse tooltips rebuild the filtered list and card positions exactly as
                // renderCustomerShopListings does, and read browseScrollIndex as that drawing last
                // clamped it.
                int x = this.f_97735_;
                int y = this.f_97736_ + 22;

                int activeCount = 0;
                for (int i = 0; i < 64; i++) {
                    if (be.isSlotActive(i)) activeCount++;
                }
                boolean showSearch = activeCount > 8;

                List<Integer> activeSlots = new ArrayList<>();
                String searchText =
                    browseSearchField != null ? browseSearchField.m_94155_().toLowerCase() : "";
                for (int i = 0; i < 64; i++) {
                    if (be.isSlotActive(i)) {
                        ItemStack stack = be.getSlotCachedStack(i);
                        if (
                            !stack.m_41619_() &&
                            (
                                searchText.isEmpty() ||
                                stack
                                    .m_41786_()
                                    .getString()
                                    .toLowerCase()
                                    .contains(searchText)
                            )
                        ) {
                            activeSlots.add(i);
                        }
                    }
                }

                int startY = y + (showSearch ? 12 : 0);
                int visibleRows = 2;
                int totalVisible = visibleRows * 2;
                int totalItems = activeSlots.size();

                for (int k = 0; k < totalVisible; k++) {
                    int itemIdx = (browseScrollIndex * 2) + k;
                    if (itemIdx >= totalItems) break;

                    int slotIdx = activeSlots.get(itemIdx);
                    int row = k / 2;
                    int col = k % 2;
                    int cardX = (col == 0) ? x + 10 : x + 114;
                    int cardY = startY + (row * 38);

                    if (
                        mouseX >= cardX &&
                        mouseX <= cardX + 100 &&
                        mouseY >= cardY &&
                        mouseY <= cardY + 36
                    ) {
                        ItemStack stack = be.getSlotCachedStack(slotIdx);
                        List<Component> tooltip = new ArrayList<>(
                            this.m_280553_(stack)
                        );
                        tooltip.add(
                            Component.m_237110_(
                                "telverel.gui.shop_price",
                                be.getSlotPrice(slotIdx),
                                be.getSlotCurrency(slotIdx)
                            )
                        );
                        ClientAveragePriceCache.appendAveragePriceTooltip(stack, tooltip);
                        guiGraphics.m_280666_(this.f_96547_, tooltip, mouseX, mouseY);
                        return;
                    }
                }
            } else {
                // Bundle Mode Tooltips
                int x = this.f_97735_;
                // Bundle tooltips show the price from slot 0 rather than the hovered slot's own
                // price.
                int y = this.f_97736_ + 22;

                List<Integer> activeSlots = new ArrayList<>();
                for (int i = 0; i < 64; i++) {
                    if (be.isSlotActive(i)) activeSlots.add(i);
                }

                int visibleRows = 2;
                int totalVisible = visibleRows * 2;
                int totalItems = activeSlots.size();

                for (int k = 0; k < totalVisible; k++) {
                    int itemIdx = (bundleScrollIndex * 2) + k;
                    if (itemIdx >= totalItems) break;

                    int slotIdx = activeSlots.get(itemIdx);
                    int row = k / 2;
                    int col = k % 2;
                    int cardX = (col == 0) ? x + 10 : x + 114;
                    int cardY = y + (row * 38);

                    if (
                        mouseX >= cardX &&
                        mouseX <= cardX + 100 &&
                        mouseY >= cardY &&
                        mouseY <= cardY + 36
                    ) {
                        ItemStack stack = be.getSlotCachedStack(slotIdx);
                        List<Component> tooltip = new ArrayList<>(
                            this.m_280553_(stack)
                        );
                        tooltip.add(
                            Component.m_237110_(
                                "telverel.gui.bundle_price",
                                be.getSlotPrice(0),
                                be.getSlotCurrency(0)
                            )
                        );
                        ClientAveragePriceCache.appendAveragePriceTooltip(stack, tooltip);
                        guiGraphics.m_280666_(this.f_96547_, tooltip, mouseX, mouseY);
                        return;
                    }
                }
            }
        }
        super.m_280072_(guiGraphics, mouseX, mouseY);
    }

    /**
     * Routes a click by state: with an overlay open it only tests that overlay's controls and then
     * consumes the click; otherwise owners get tab, slot selection and listing card handling,
     * customers get search, card and buy handling, and anything unhandled goes to the inherited
     * click code.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (activeOverlay != 0) {
            // Same panel origin as renderOverlays, so these rectangles line up with what was
            // drawn.
            int x = this.f_97735_ + (this.f_97726_ / 2) - 100;
            int y = this.f_97736_ + (this.f_97727_ / 2) - 50;

            if (activeOverlay == 1) {
                // An open currency list takes the click first: a hit on an entry picks that
                // currency, and any other click just closes the list without reaching the buttons
                // under it. Rows are 12 px from dropdownY + 2, so the second entry spans y + 76 to
                // y + 88.
                if (this.currencyDropdownOpen) {
                    int dropdownX = x + 135;
                    int dropdownY = y + 62;
                    List<String> currencies = this.getCurrencyTypes();
                    int width = 60;
                    int itemHeight = 12;

                    if (mouseX >= dropdownX && mouseX <= dropdownX + width) {
                        for (int i = 0; i < currencies.size(); i++) {
                            int itemY = dropdownY + 2 + (i * itemHeight);
                            if (mouseY >= itemY && mouseY <= itemY + itemHeight) {
                                this.selectedCurrency = currencies.get(i);
                                this.currencyDropdownOpen = false;
                                return true;
                            }
                        }
                    }
                    this.currencyDropdownOpen = false;
                    return true;
                }
                // A click inside the price box focuses it; any other click unfocuses it and goes
                // on to the buttons below.
                if (priceInput.m_6375_(mouseX, mouseY, button)) {
                    priceInput.m_93692_(true);
                    return true;
                } else {
                    priceInput.m_93692_(false);
                }

                // Currency button rectangle, matching the 50 by 12 button drawn at (135, 50).
                if (
                    mouseX >= x + 135 &&
                    mouseX <= x + 185 &&
                    mouseY >= y + 50 &&
                    mouseY <= y + 62
                ) {
                    this.currencyDropdownOpen = true;
                    return true;
                }

                // openConfirmListing moves on only with a valid positive price, but the click is
                // consumed either way.
                if (
                    mouseX >= x + 15 &&
                    mouseX <= x + 95 &&
                    mouseY >= y + 78 &&
                    mouseY <= y + 92
                ) {
                    openConfirmListing();
                    return true;
                }
                if (
                    mouseX >= x + 105 &&
                    mouseX <= x + 185 &&
                    mouseY >= y + 78 &&
                    mouseY <= y + 92
                ) {
                    cancelOverlay();
                    return true;
                }
            } else if (activeOverlay == 2) {
                if (
                    mouseX >= x + 15 &&
                    mouseX <= x + 95 &&
                    mouseY >= y + 78 &&
                    mouseY <= y + 92
                ) {
                    confirmListing();
                    return true;
                }
                if (
                    mouseX >= x + 105 &&
                    mouseX <= x + 185 &&
                    mouseY >= y + 78 &&
                    mouseY <= y + 92
                ) {
                    cancelOverlay();
                    return true;
                }
            } else if (activeOverlay == 3) {
                if (
                    mouseX >= x + 15 &&
                    mouseX <= x + 95 &&
                    mouseY >= y + 78 &&
                    mouseY <= y + 92
                ) {
                    confirmPurchase();
                    return true;
                }
                if (
                    mouseX >= x + 105 &&
                    mouseX <= x + 185 &&
                    mouseY >= y + 78 &&
                    mouseY <= y + 92
                ) {
                    cancelOverlay();
                    return true;
                }
            }
            return true; // Block clicks outside active overlay buttons
        }

        if (this.f_97732_.isOwner) {
            int tabY = this.f_97736_ - 14;

            // The tab strip band spans 14 px from tabY; the arrows are tested before the tabs, and
            // a hit on either returns at once.
            if (mouseY >= tabY && mouseY <= tabY + 14) {
                if (
                    mouseX >= this.f_97735_ + 6 && mouseX <= this.f_97735_ + 18
                ) {
                    // The arrow click is consumed even when the strip can't move.
                    if (tabScrollOffset > 0) tabScrollOffset--;
                    return true;
                }
                int rightArrowX = this.f_97735_ + warehouseWidth - 18;
                if (mouseX >= rightArrowX && mouseX <= rightArrowX + 12) {
                    if (
                        tabScrollOffset + this.maxVisibleTabs <
                        this.f_97732_.unlockedTabs
                    ) tabScrollOffset++;
                    return true;
                }

                int tabStartX = this.f_97735_ + 20;
                int visibleCount = Math.min(
                    this.f_97732_.unlockedTabs - tabScrollOffset,
                    this.maxVisibleTabs
                );
                // A tab click only asks the server to switch tabs; activeTab is not changed here,
                // so the grid and lock keys keep using the old tab until the menu's value changes.
                for (int i = 0; i < visibleCount; i++) {
                    int tx = tabStartX + (i * 36);
                    if (mouseX >= tx && mouseX <= tx + 34) {
                        int clickedTab = tabScrollOffset + i;
                        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
                        buf.writeInt(clickedTab);
                        NetworkManager.sendToServer(MarketplacePackets.CHANGE_MARKETPLACE_TAB, buf);
                        return true;
                    }
                }
            }

            // Right-click selects the hovered slot for listing instead of moving items. A locked
            // warehouse slot is not selected but the click is still consumed; player inventory
            // slots, the 36 indexes after the warehouse, are selected with no lock check.
            if (button == 1) {
                if (
                    this.f_97734_ != null &&
                    this.f_97734_.f_40219_ < this.f_97732_.totalWarehouseSlots
                ) {
                    String key =
                        this.f_97732_.activeTab + ":" + this.f_97734_.f_40219_;
                    if (!this.f_97732_.clientLockedSlots.containsKey(key)) {
                        selectedWarehouseSlot = this.f_97734_;
                    }
                    return true;
                } else if (
                    this.f_97734_ != null &&
                    this.f_97734_.f_40219_ < this.f_97732_.totalWarehouseSlots + 36
                ) {
                    selectedWarehouseSlot = this.f_97734_;
                    return true;
                }
            }

            // Listing Card Clicks
            int listingPanelX = this.f_97735_ + warehouseWidth;
            int startY = this.f_97736_ + 26;
            int[][] coords = { { 8, 0 }, { 122, 0 }, { 8, 60 }, { 122, 60 } };
            MarketplaceShopBlockEntity be = this.f_97732_.shopBlockEntity;
            if (be != null) {
                for (int i = 0; i < 4; i++) {
                    int slotIdx = (ownerPage * 4) + i;
                    if (slotIdx >= this.f_97732_.maxMarketplaceListingsPerShop) break;

                    int rx = listingPanelX + coords[i][0];
                    int ry = startY + coords[i][1];

                    if (
                        mouseX >= rx &&
                        mouseX <= rx + 110 &&
                        mouseY >= ry &&
                        mouseY <= ry + 52
                    ) {
                        if (be.isSlotActive(slotIdx)) {
                            if (
                                mouseX >= rx + 65 &&
                                mouseX <= rx + 105 &&
                                mouseY >= ry + 32 &&
                                mouseY <= ry + 46
                            ) {
                                removeListing(slotIdx);
                                return true;
                            }
                        } else if (
                            mouseX >= rx + 20 &&
                            mouseX <= rx + 90 &&
                            mouseY >= ry + 32 &&
                            mouseY <= ry + 46
                        ) {
                            openListingSetup(slotIdx);
                            return true;
                        }
                    }
                }
            }
        } else {
            // Customer Purchase Buttons
            int x = this.f_97735_;
            int y = this.f_97736_ + 22;
            MarketplaceShopBlockEntity be = this.f_97732_.shopBlockEntity;
            if (be != null) {
                if (be.isBrowseMode()) {
                    int activeCount = 0;
                    for (int i = 0; i < 64; i++) {
                        if (be.isSlotActive(i)) activeCount++;
                    }
                    boolean showSearch = activeCount > 8;

                    // The search field takes part only while it is visible; a hit focuses it, and
                    // a miss unfocuses it and lets the click go on to the cards.
                    if (
                        showSearch &&
                        browseSearchField != null &&
                        browseSearchField.m_94213_()
                    ) {
                        if (browseSearchField.m_6375_(mouseX, mouseY, button)) {
                            browseSearchField.m_93692_(true);
                            return true;
                        } else {
                            browseSearchField.m_93692_(false);
                        }
                    }

                    // The filtered list and card positions are rebuilt as in
                    // renderCustomerShopListings, so a card hit maps to the slot drawn there.
                    List<Integer> activeSlots = new ArrayList<>();
                    String searchText =
                        browseSearchField != null
                            ? browseSearchField.m_94155_().toLowerCase()
                            : "";
                    for (int i = 0; i < 64; i++) {
                        if (be.isSlotActive(i)) {
                            ItemStack stack = be.getSlotCachedStack(i);
                            if (
                                !stack.m_41619_() &&
                                (
                                    searchText.isEmpty() ||
                                    stack
                                        .m_41786_()
                                        .getString()
                                        .toLowerCase()
                                        .contains(searchText)
                                )
                            ) {
                                activeSlots.add(i);
                            }
                        }
                    }

                    int startY = y + (showSearch ? 12 : 0);
                    int visibleRows = 2;
                    int totalVisible = visibleRows * 2;
                    int totalItems = activeSlots.size();

                    for (int k = 0; k < totalVisible; k++) {
                        int itemIdx = (browseScrollIndex * 2) + k;
                        if (itemIdx >= totalItems) break;

                        int slotIdx = activeSlots.get(itemIdx);
                        int row = k / 2;
                        int col = k % 2;
                        int cardX = (col == 0) ? x + 10 : x + 114;
                        int cardY = startY + (row * 38);

                        if (
                            mouseX >= cardX &&
                            mouseX <= cardX + 100 &&
                            mouseY >= cardY &&
                            mouseY <= cardY + 36
                        ) {
                            openConfirmPurchase(slotIdx);
                            return true;
                        }
                    }
                } else {
                    // Buy button rectangle, 105 by 14 at (125, 98), the same as drawn.
                    if (
                        mouseX >= x + 125 &&
                        mouseX <= x + 230 &&
                        mouseY >= y + 98 &&
                        mouseY <= y + 112
                    ) {
                        boolean anyActive = false;
                        for (int i = 0; i < 64; i++) {
                            if (be.isSlotActive(i)) {
                                anyActive = true;
                                break;
                            }
                        }
                        if (anyActive) {
                            openConfirmPurchase(0);
                            return true;
                        }
                    }

                    // Item clicks in bundle mode card grid
                    List<Integer> activeSlots = new ArrayList<>();
                    for (int i = 0; i < 64; i++) {
                        if (be.isSlotActive(i)) {
                            activeSlots.add(i);
                        }
                    }

                    int visibleRows = 2;
                    int totalVisible = visibleRows * 2;
                    int totalItems = activeSlots.size();

                    // Which card is hit doesn't change the purchase: each card opens the overlay
                    // for slot 0, the same as the buy button.
                    for (int k = 0; k < totalVisible; k++) {
                        int itemIdx = (bundleScrollIndex * 2) + k;
                        if (itemIdx >= totalItems) break;

                        int slotIdx = activeSlots.get(itemIdx);
                        int row = k / 2;
                        int col = k % 2;
                        int cardX = (col == 0) ? x + 10 : x + 114;
                        int cardY = y + (row * 38);

                        if (
                            mouseX >= cardX &&
                            mouseX <= cardX + 100 &&
                            mouseY >= cardY &&
                            mouseY <= cardY + 36
                        ) {
                            openConfirmPurchase(0); // Open purchase approval overlay for this bundle
                            return true;
                        }
                    }
                }
            }
        }
        // Clicks no branch consumed, including owner left-clicks on slots, go to the inherited
        // handling.
        return super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * With an overlay open, key code 256 closes it, overlay 1 passes every other key to the price
     * box, and overlays 2 and 3 swallow keys by returning false without calling super, so no
     * inherited key handling runs. A focused, visible search field comes next; otherwise keys go
     * to the inherited handler.
     */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (activeOverlay != 0) {
            if (keyCode == 256) {
                cancelOverlay();
                return true;
            }
            if (activeOverlay == 1) return priceInput.m_7933_(
                keyCode,
                scanCode,
                modifiers
            );
            return false;
        }
        if (
            this.browseSearchField != null &&
            this.browseSearchField.m_94213_() &&
            this.browseSearchField.m_93696_()
        ) {
            if (keyCode == 256) {
                this.browseSearchField.m_93692_(false);
                return true;
            }
            // Any key the field accepts, such as a deletion, may change the filter, so the browse
            // grid goes back to its first row.
            if (this.browseSearchField.m_7933_(keyCode, scanCode, modifiers)) {
                this.browseScrollIndex = 0;
                return true;
            }
            // The focused field keeps every other key too: its character comes through charTyped,
            // and the inventory key or a hotbar digit must not act underneath.
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    /**
     * In the price overlay only digits reach the price box, and other characters are dropped
     * without calling super. Otherwise a focused, visible search field takes the character and the
     * browse grid returns to its first row.
     */
    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        if (activeOverlay == 1) {
            if (Character.isDigit(codePoint)) return priceInput.m_5534_(
                codePoint,
                modifiers
            );
            return false;
        }
        if (
            this.activeOverlay != 1 &&
            this.browseSearchField != null &&
            this.browseSearchField.m_94213_() &&
            this.browseSearchField.m_93696_()
        ) {
            if (this.browseSearchField.m_5534_(codePoint, modifiers)) {
                this.browseScrollIndex = 0;
                return true;
            }
        }
        return super.m_5534_(codePoint, modifiers);
    }

    /**
     * Scrolls the customer grid one row per wheel step, up for a positive delta and down for a
     * negative one, within 0 to a maxScroll worked out as in the drawing code. With a block entity
     * present, customer scrolls are consumed even when nothing moves; owners and open overlays
     * fall through to super.
     */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        MarketplaceShopBlockEntity be = this.f_97732_.shopBlockEntity;
        if (
            be != null &&
            !this.f_97732_.isOwner &&
            this.activeOverlay == 0
        ) {
            if (be.isBrowseMode()) {
                int activeCount = 0;
                for (int i = 0; i < 64; i++) {
                    if (be.isSlotActive(i)) activeCount++;
                }
                boolean showSearch = activeCount > 8;

                // Browse scrolling counts the filtered list, so the limit follows the current
                // search: 5 matches make 3 rows and a maxScroll of 1.
                List<Integer> activeSlots = new ArrayList<>();
                String searchText =
                    this.browseSearchField != null
                        ? this.browseSearchField.m_94155_().toLowerCase()
                        : "";
                for (int i = 0; i < 64; i++) {
                    if (be.isSlotActive(i)) {
                        ItemStack stack = be.getSlotCachedStack(i);
                        if (
                            !stack.m_41619_() &&
                            (
                                searchText.isEmpty() ||
                                stack
                                    .m_41786_()
                                    .getString()
                                    .toLowerCase()
                                    .contains(searchText)
                            )
                        ) {
                            activeSlots.add(i);
                        }
                    }
                }

                int visibleRows = 2;
                int totalItems = activeSlots.size();
                int maxScroll = Math.max(0, (totalItems + 1) / 2 - visibleRows);

                if (delta > 0) {
                    if (browseScrollIndex > 0) browseScrollIndex--;
                } else if (
                    delta < 0 && browseScrollIndex < maxScroll
                ) {
                    browseScrollIndex++;
                }
                return true;
            } else {
                // Bundle mode scroll
                List<Integer> activeSlots = new ArrayList<>();
                for (int i = 0; i < 64; i++) {
                    if (be.isSlotActive(i)) {
                        activeSlots.add(i);
                    }
                }

                int visibleRows = 2;
                int totalItems = activeSlots.size();
                int maxScroll = Math.max(0, (totalItems + 1) / 2 - visibleRows);

                if (delta > 0) {
                    if (bundleScrollIndex > 0) bundleScrollIndex--;
                } else if (
                    delta < 0 && bundleScrollIndex < maxScroll
                ) {
                    bundleScrollIndex++;
                }
                return true;
            }
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    // --- Theme Helper Methods ---

    private void drawMinecraftPanel(GuiGraphics graphics, int x, int y, int w, int h) {
        // Draws a raised panel: the theme background, a 1 px border, a 1 px highlight along the
        // inner top and left edges and a 1 px shadow along the inner bottom and right edges.
        WarehouseTheme theme = WarehouseTheme.activeTheme;
        graphics.m_280509_(x, y, x + w, y + h, theme.panelBg);
        drawOutline(graphics, x, y, w, h, theme.panelBorder);
        graphics.m_280509_(x + 1, y + 1, x + w - 1, y + 2, theme.panelHighlight);
        graphics.m_280509_(x + 1, y + 1, x + 2, y + h - 1, theme.panelHighlight);
        graphics.m_280509_(x + 1, y + h - 2, x + w - 1, y + h - 1, theme.panelShadow);
        graphics.m_280509_(x + w - 2, y + 1, x + w - 1, y + h - 1, theme.panelShadow);
    }

    private void drawMinecraftSlot(GuiGraphics graphics, int x, int y) {
        // Draws an 18 px slot frame with shadow on top and left and highlight on bottom and right,
        // the reverse of a panel, so it looks sunk; callers pass the slot position minus 1 so the
        // 16 px item sits inside the frame.
        WarehouseTheme theme = WarehouseTheme.activeTheme;
        graphics.m_280509_(x, y, x + 18, y + 18, theme.slotBg);
        graphics.m_280509_(x, y, x + 18, y + 1, theme.slotShadow);
        graphics.m_280509_(x, y + 1, x + 1, y + 18, theme.slotShadow);
        graphics.m_280509_(x, y + 17, x + 18, y + 18, theme.slotHighlight);
        graphics.m_280509_(x + 17, y, x + 18, y + 18, theme.slotHighlight);
    }

    private void drawMinecraftButton(
        GuiGraphics graphics,
        int x,
        int y,
        int w,
        int h,
        boolean enabled
    ) {
        // Enabled buttons get the raised bevel of drawMinecraftPanel; disabled ones get the
        // disabled background with the bevel colours swapped, so they look pressed in. Only looks
        // change: the click code checks enabled state on its own.
        WarehouseTheme theme = WarehouseTheme.activeTheme;
        graphics.m_280509_(x, y, x + w, y + h, enabled ? theme.buttonBg : theme.buttonDisabledBg);
        drawOutline(graphics, x, y, w, h, theme.panelBorder);
        if (enabled) {
            graphics.m_280509_(x + 1, y + 1, x + w - 1, y + 2, theme.panelHighlight);
            graphics.m_280509_(x + 1, y + 1, x + 2, y + h - 1, theme.panelHighlight);
            graphics.m_280509_(x + 1, y + h - 2, x + w - 1, y + h - 1, theme.panelShadow);
            graphics.m_280509_(x + w - 2, y + 1, x + w - 1, y + h - 1, theme.panelShadow);
        } else {
            graphics.m_280509_(x + 1, y + 1, x + w - 1, y + 2, theme.panelShadow);
            graphics.m_280509_(x + 1, y + 1, x + 2, y + h - 1, theme.panelShadow);
            graphics.m_280509_(x + 1, y + h - 2, x + w - 1, y + h - 1, theme.panelHighlight);
            graphics.m_280509_(x + w - 2, y + 1, x + w - 1, y + h - 1, theme.panelHighlight);
        }
    }

    private void drawMinecraftTab(
        GuiGraphics graphics,
        int x,
        int y,
        int w,
        int h,
        boolean active
    ) {
        // An active tab has the panel's colour and bevel with no bottom shadow, and its last fill
        // paints the tab's bottom row and the row below it in the panel colour, over the panel
        // border beneath, so the tab joins the panel; this works because renderLeftWarehouseTabs
        // runs after the panels are drawn. An inactive tab starts 2 px lower with a sunk bevel.
        WarehouseTheme theme = WarehouseTheme.activeTheme;
        if (active) {
            graphics.m_280509_(x, y, x + w, y + h, theme.panelBg);
            drawOutline(graphics, x, y, w, h, theme.panelBorder);
            graphics.m_280509_(x + 1, y + 1, x + w - 1, y + 2, theme.panelHighlight);
            graphics.m_280509_(x + 1, y + 1, x + 2, y + h - 1, theme.panelHighlight);
            graphics.m_280509_(x + w - 2, y + 1, x + w - 1, y + h - 1, theme.panelShadow);
            graphics.m_280509_(x + 1, y + h - 1, x + w - 1, y + h + 1, theme.panelBg);
        } else {
            graphics.m_280509_(x, y + 2, x + w, y + h, theme.buttonDisabledBg);
            drawOutline(graphics, x, y + 2, w, h - 2, theme.panelBorder);
            graphics.m_280509_(x + 1, y + 3, x + w - 1, y + 4, theme.slotShadow);
            graphics.m_280509_(x + 1, y + 3, x + 2, y + h - 1, theme.slotShadow);
            graphics.m_280509_(x + 1, y + h - 2, x + w - 1, y + h - 1, theme.panelHighlight);
            graphics.m_280509_(x + w - 2, y + 3, x + w - 1, y + h - 1, theme.panelHighlight);
        }
    }

    private void drawOutline(GuiGraphics graphics, int x, int y, int w, int h, int color) {
        // Draws a 1 px frame: full-width top and bottom rows, and side columns that skip the
        // corner pixels those rows already cover.
        graphics.m_280509_(x, y, x + w, y + 1, color);
        graphics.m_280509_(x, y + h - 1, x + w, y + h, color);
        graphics.m_280509_(x, y + 1, x + 1, y + h - 1, color);
        graphics.m_280509_(x + w - 1, y + 1, x + w, y + h - 1, color);
    }

    @Override
    protected void m_280003_(@NotNull GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Coordinates here are relative to the container's top-left, so unlike the background code
        // no f_97735_ or f_97736_ is added. Owners see the warehouse title, the shop name over the
        // listing panel and the inventory title; customers see the shop name and the owner's name.
        if (this.f_97732_.isOwner) {
            guiGraphics.m_280614_(
                this.f_96547_,
                Component.m_237115_("telverel.gui.warehouse_storage"),
                8,
                6,
                WarehouseTheme.activeTheme.textColor,
                false
            );
            guiGraphics.m_280056_(
                this.f_96547_,
                this.f_97732_.shopName,
                warehouseWidth + 8,
                6,
                WarehouseTheme.activeTheme.textColor,
                false
            );

            // The inventory title sits 10 px above 18 + 18 per warehouse row + 14: with 6 rows
            // that is 140, so the title is drawn at 130.
            int playerInvY = 18 + (this.f_97732_.rows * 18) + 14;
            guiGraphics.m_280614_(
                this.f_96547_,
                this.playerInventory.m_5446_(),
                8,
                playerInvY - 10,
                WarehouseTheme.activeTheme.textColor,
                false
            );
        } else {
            guiGraphics.m_280056_(
                this.f_96547_,
                this.f_97732_.shopName,
                10,
                6,
                WarehouseTheme.activeTheme.textColor,
                false
            );
            guiGraphics.m_280614_(
                this.f_96547_,
                Component.m_237110_("telverel.gui.owner", this.f_97732_.ownerName),
                130,
                6,
                WarehouseTheme.activeTheme.textInactiveColor,
                false
            );
        }
    }

    private void renderSideCurrencyTab(
        GuiGraphics guiGraphics,
        int mouseX,
        int mouseY
    ) {
        // Draws the balance panel against the container's left edge, one 26 px row per currency
        // group with the group's icon, upper-cased name and shortened total. Its row layout must
        // stay in step with the hover rows in m_280072_.
        int x = this.f_97735_;
        int y = this.f_97736_;
        Map<String, ClientCurrencyCache.Entry> balances =
            ClientCurrencyCache.getBalances();
        if (balances.isEmpty()) return;

        int tabWidth = 75;
        int rowHeight = 26;
        // Height counts every entry, including those skipped below: 3 groups give 8 + 78 = 86 px.
        int tabHeight = 8 + balances.size() * rowHeight;
        int tabX = x - tabWidth;
        int tabY = y + 16;

        drawMinecraftPanel(guiGraphics, tabX, tabY, tabWidth, tabHeight);
        // This 1 px column at x - 1 paints over the currency panel's right border between its top
        // and bottom rows, where it meets the container.
        guiGraphics.m_280509_(x - 1, tabY + 1, x, tabY + tabHeight - 1, 0xFFC6C6C6);

        int idx = 0;
        for (Map.Entry<
            String,
            ClientCurrencyCache.Entry
        > entry : balances.entrySet()) {
            String groupName = entry.getKey();
            ClientCurrencyCache.Entry bal = entry.getValue();

            // An entry with no icon id, or whose id finds null or Items.f_41852_, is skipped but
            // still takes its row, so later rows stay where the tooltip code expects them.
            if (bal.iconItem == null || bal.iconItem.isEmpty()) {
                idx++;
                continue;
            }

            Item item = BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(bal.iconItem));
            if (item == null || item == Items.f_41852_) {
                idx++;
                continue;
            }

            ItemStack iconStack = new ItemStack(item);

            int iy = tabY + 4 + idx * rowHeight;
            guiGraphics.m_280203_(iconStack, tabX + 4, iy + 4);

            guiGraphics.m_280614_(
                this.f_96547_,
                Component.m_237110_(
                    "telverel.gui.currency_group",
                    groupName.toUpperCase()
                ),
                tabX + 24,
                iy + 3,
                WarehouseTheme.activeTheme.textColor,
                false
            );

            // The row shows the shortened total; the full warehouse, inventory and total figures
            // are in the hover tooltip.
            String balText = formatBalance(bal.total());
            guiGraphics.m_280056_(
                this.f_96547_,
                balText,
                tabX + 24,
                iy + 13,
                WarehouseTheme.activeTheme.textColor,
                false
            );

            idx++;
        }
    }

    /**
     * Shortens a balance to one decimal with a B, M or k suffix from a thousand up: 1500 gives
     * "1.5k", 2345678 gives "2.3M", and 999 stays "999". String.format uses the default locale, so
     * the decimal mark can differ.
     */
    private String formatBalance(long amount) {
        if (amount >= 1_000_000_000L) {
            return String.format("%.1fB", amount / 1_000_000_000.0);
        } else if (amount >= 1_000_000L) {
            return String.format("%.1fM", amount / 1_000_000.0);
        } else if (amount >= 1_000L) {
            return String.format("%.1fk", amount / 1_000.0);
        } else {
            return String.valueOf(amount);
        }
    }

    /**
     * Full balance with the default locale's digit grouping, so 1234567 shows as "1,234,567" under
     * an English locale.
     */
    private String formatFullBalance(long amount) {
        return NumberFormat.getInstance().format(amount);
    }
}

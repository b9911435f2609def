/*
 * Holds a shop's owner, name, flags and up to 64 listings. Each listing points at a warehouse tab
 * and slot and has its own price, currency and a cached copy of the item for display. Pricing has
 * two modes: with browse mode off, every slot reports one shared price and currency; with it on,
 * each slot reports its own. Flag and listing changes mark the entity changed and push a block
 * update, so clients receive the full saved tag. Opening the menu sends the position plus
 * warehouse layout settings.
 */
package com.telverel.block.entity;

import com.telverel.inventory.MarketplaceShopMenu;
import com.telverel.registry.MarketplaceRegistry;
import com.rpgwarehouse.storage.config.ModConfig;

import dev.architectury.registry.menu.ExtendedMenuProvider;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class MarketplaceShopBlockEntity extends BlockEntity implements ExtendedMenuProvider {

    /**
     * Null until set or loaded, and written to NBT only when non-null.
     */
    private UUID ownerUuid;
    private String ownerName = "";
    private String shopName = "";
    private boolean autoRefill = false;
    private boolean browseMode = false;
    
    /**
     * Parallel arrays indexed by listing slot 0 to 63: whether the listing is live, and which
     * warehouse tab and slot it points at. Any index outside that range throws.
     */
    private final boolean[] active = new boolean[64];
    private final int[] tabIndex = new int[64];
    private final int[] slotIndex = new int[64];
    /**
     * Shared price and currency reported for every slot while browse mode is off. In that mode,
     * setListing overwrites them with the latest listing's values.
     */
    private long price = 0;
    private String currencyGroup = "emerald";
    
    /**
     * Per-slot values kept in both modes, but reported by getSlotPrice and getSlotCurrency only
     * while browse mode is on.
     */
    private final long[] prices = new long[64];
    private final String[] currencies = new String[64];
    
    private final ItemStack[] cachedStack = new ItemStack[64];

    /**
     * Fills every slot with the empty stack and the default currency, so reads and saves never
     * meet null entries.
     */
    public MarketplaceShopBlockEntity(BlockPos pos, BlockState state) {
        super(MarketplaceRegistry.SHOP_BLOCK_ENTITY.get(), pos, state);
        for (int i = 0; i < 64; i++) {
            this.cachedStack[i] = ItemStack.f_41583_;
            this.currencies[i] = "emerald";
        }
    }

    public UUID getOwnerUuid() { return ownerUuid; }
    /**
     * These setters only assign; unlike the flag setters, they neither mark the entity changed nor
     * sync to clients.
     */
    public void setOwnerUuid(UUID ownerUuid) { this.ownerUuid = ownerUuid; }

    public String getOwnerName() { return ownerName; }
    public void setOwnerName(String ownerName) { this.ownerName = ownerName; }

    public String getShopName() { return shopName; }
    public void setShopName(String shopName) { this.shopName = shopName; }

    public boolean isAutoRefill() { return autoRefill; }
    public void setAutoRefill(boolean autoRefill) { 
        this.autoRefill = autoRefill;
        this.m_6596_();
        syncToClients();
    }

    public boolean isBrowseMode() { return browseMode; }
    public void setBrowseMode(boolean browseMode) { 
        this.browseMode = browseMode;
        this.m_6596_();
        syncToClients();
    }

    public boolean isSlotActive(int slot) { return active[slot]; }
    public int getSlotTab(int slot) { return tabIndex[slot]; }
    public int getSlotIndex(int slot) { return slotIndex[slot]; }
    
    /**
     * Example with browse mode off: setListing(7, ..., 10, ...) followed by setListing(3, ..., 50,
     * ...) makes getSlotPrice(7) return 50, the shared price, while getRawSlotPrice(7) still
     * returns 10.
     */
    public long getSlotPrice(int slot) {
        if (browseMode) {
            return prices[slot];
        }
        return price;
    }

    public String getSlotCurrency(int slot) {
        if (browseMode) {
            return currencies[slot];
        }
        return currencyGroup;
    }

    public long getRawSlotPrice(int slot) { return prices[slot]; }
    public String getRawSlotCurrency(int slot) { return currencies[slot]; }

    public ItemStack getSlotCachedStack(int slot) { return cachedStack[slot]; }

    /**
     * With browse mode off, the given price and currency also become the shared values for all
     * slots. The stack is copied, so later changes to the caller's stack leave the cached display
     * alone.
     */
    public void setListing(int slot, boolean active, int tab, int slotIdx, long price, String currency, ItemStack stack) {
        this.active[slot] = active;
        this.tabIndex[slot] = tab;
        this.slotIndex[slot] = slotIdx;
        this.prices[slot] = price;
        this.currencies[slot] = currency;
        if (!browseMode) {
            this.price = price;
            this.currencyGroup = currency;
        }
        this.cachedStack[slot] = stack.m_41777_();
        this.m_6596_();
        syncToClients();
    }

    public void clearListing(int slot) {
        this.active[slot] = false;
        this.tabIndex[slot] = 0;
        this.slotIndex[slot] = 0;
        this.prices[slot] = 0;
        this.currencies[slot] = "emerald";
        this.cachedStack[slot] = ItemStack.f_41583_;
        
        // The shared price drops to 0 only once no slot is active and browse mode is off; the
        // shared currency is left unchanged.
        boolean anyActive = false;
        for (int i = 0; i < 64; i++) {
            if (this.active[i]) {
                anyActive = true;
                break;
            }
        }
        if (!anyActive && !browseMode) {
            this.price = 0;
        }
        this.m_6596_();
        syncToClients();
    }

    /**
     * Runs only on the server with a level attached. Sending a block update with identical old and
     * new state and flag 3 makes clients receive the update packet carrying the full tag from
     * m_5995_.
     */
    private void syncToClients() {
        if (this.f_58857_ != null && !this.f_58857_.f_46443_) {
            this.f_58857_.m_7260_(this.f_58858_, this.m_58900_(), this.m_58900_(), 3);
        }
    }

    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public CompoundTag m_5995_() {
        // Contains the complete save data, so a client update refreshes every field, not just the
        // changed one.
        CompoundTag tag = new CompoundTag();
        m_183515_(tag);
        return tag;
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Missing keys read back as false, 0 or an empty string, so an empty currency is restored
        // to emerald. The owner UUID is left as it was when the tag lacks it.
        if (tag.m_128403_("OwnerUUID")) this.ownerUuid = tag.m_128342_("OwnerUUID");
        this.ownerName = tag.m_128461_("OwnerName");
        this.shopName = tag.m_128461_("ShopName");
        this.autoRefill = tag.m_128471_("AutoRefill");
        this.browseMode = tag.m_128471_("BrowseMode");
        this.price = tag.m_128454_("Price");
        this.currencyGroup = tag.m_128461_("Currency");
        if (this.currencyGroup.isEmpty()) this.currencyGroup = "emerald";
        
        for (int i = 0; i < 64; i++) {
            // An absent Slot_i compound reads as empty, leaving that slot inactive with tab, slot
            // and price all 0.
            CompoundTag slotTag = tag.m_128469_("Slot_" + i);
            this.active[i] = slotTag.m_128471_("Active");
            this.tabIndex[i] = slotTag.m_128451_("Tab");
            this.slotIndex[i] = slotTag.m_128451_("Slot");
            this.prices[i] = slotTag.m_128454_("Price");
            this.currencies[i] = slotTag.m_128461_("Currency");
            if (this.currencies[i].isEmpty()) this.currencies[i] = "emerald";
            if (slotTag.m_128441_("Item")) {
                this.cachedStack[i] = ItemStack.m_41712_(slotTag.m_128469_("Item"));
            } else {
                this.cachedStack[i] = ItemStack.f_41583_;
            }
        }
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // Null names are saved as empty strings and a null currency as emerald, matching the
        // fallbacks used when loading.
        if (ownerUuid != null) tag.m_128362_("OwnerUUID", ownerUuid);
        tag.m_128359_("OwnerName", ownerName == null ? "" : ownerName);
        tag.m_128359_("ShopName", shopName == null ? "" : shopName);
        tag.m_128379_("AutoRefill", autoRefill);
        tag.m_128379_("BrowseMode", browseMode);
        tag.m_128356_("Price", price);
        tag.m_128359_("Currency", currencyGroup == null ? "emerald" : currencyGroup);
        
        for (int i = 0; i < 64; i++) {
            CompoundTag slotTag = new CompoundTag();
            slotTag.m_128379_("Active", active[i]);
            slotTag.m_128405_("Tab", tabIndex[i]);
            slotTag.m_128405_("Slot", slotIndex[i]);
            slotTag.m_128356_("Price", prices[i]);
            slotTag.m_128359_("Currency", currencies[i] == null ? "emerald" : currencies[i]);
            // Empty stacks get no Item key, which loading turns back into the empty stack.
            if (!cachedStack[i].m_41619_()) {
                CompoundTag itemTag = new CompoundTag();
                cachedStack[i].m_41739_(itemTag);
                slotTag.m_128365_("Item", itemTag);
            }
            tag.m_128365_("Slot_" + i, slotTag);
        }
    }

    @Override
    public void saveExtraData(FriendlyByteBuf buf) {
        // Writes the position, then columns, rows and the per-shop listing limit from the
        // warehouse config. Whatever reads this buffer has to take them in this same order.
        buf.m_130064_(this.f_58858_);
        ModConfig config = ModConfig.get();
        buf.writeInt(config.columns);
        buf.writeInt(config.rows);
        buf.writeInt(config.maxMarketplaceListingsPerShop);
    }

    @Override
    public Component m_5446_() {
        // An empty shop name falls back to the translated default block name.
        return shopName.isEmpty() ? Component.m_237115_("block.telverel.shop") : Component.m_237113_(shopName);
    }

    @Nullable
    @Override
    public AbstractContainerMenu m_7208_(int syncId, Inventory inventory, Player player) {
        return new MarketplaceShopMenu(syncId, inventory, this.f_58858_);
    }

    public Packet m_58483_() {
        return getUpdatePacket();
    }
}
